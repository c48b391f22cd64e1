/*
 * Declares the success and failure callbacks, both given the BalanceUpdateEvent of the update.
 */
package com.rentavik.lib.currency;

import com.rentavik.lib.currency.event.BalanceUpdateEvent;

/**
 * Hears how a balance update ended.
 */
public interface ICurrencyListener {
    void didUpdateBalance(BalanceUpdateEvent event);

    void didFailToUpdateBalance(BalanceUpdateEvent event);
}
