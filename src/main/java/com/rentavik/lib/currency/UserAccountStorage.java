/*
 * Keeps one process-wide map from AccountInfo to balance, reached through getInstance; saveAccount
 * is synchronized on that single instance.
 */
package com.rentavik.lib.currency;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved balance of each account, kept for the process.
 */
public final class UserAccountStorage {

    private static final UserAccountStorage INSTANCE = new UserAccountStorage();

    private final Map<AccountInfo, Integer> mBalances = new HashMap<AccountInfo, Integer>();

    private UserAccountStorage() {
    }

    public static UserAccountStorage getInstance() {
        return INSTANCE;
    }

    public synchronized void saveAccount(UserAccount account) {
        // An equal AccountInfo replaces the earlier entry.
        mBalances.put(account.getAccountInfo(), account.getActualBalance());
    }
}
