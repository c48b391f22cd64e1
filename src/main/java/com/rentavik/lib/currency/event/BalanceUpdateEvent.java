/*
 * Holds two immutable balances whose difference is the change: balance 150 after 100 means 50
 * gained.
 */
package com.rentavik.lib.currency.event;

/**
 * A balance update: the balance now and the one before.
 */
public class BalanceUpdateEvent {

    private final int mBalance;
    private final int mPreviousBalance;

    public BalanceUpdateEvent(int balance, int previousBalance) {
        mBalance = balance;
        mPreviousBalance = previousBalance;
    }

    public int getBalance() {
        return mBalance;
    }

    public int getPreviousBalance() {
        return mPreviousBalance;
    }
}
