/*
 * Pairs an AccountInfo with a mutable balance; the package-private getAccountInfo is what
 * UserAccountStorage keys on.
 */
package com.rentavik.lib.currency;

/**
 * A user's currency account and its balance.
 */
public class UserAccount {

    private final AccountInfo mAccountInfo;
    private int mTotalCurrencyAmount;

    public UserAccount(AccountInfo accountInfo, int totalCurrencyAmount) {
        mAccountInfo = accountInfo;
        mTotalCurrencyAmount = totalCurrencyAmount;
    }

    AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public int getActualBalance() {
        return mTotalCurrencyAmount;
    }

    /**
     * Changes only this object; a balance already saved in UserAccountStorage keeps its old value.
     */
    public void setTotalCurrencyAmount(int totalCurrencyAmount) {
        mTotalCurrencyAmount = totalCurrencyAmount;
    }
}
