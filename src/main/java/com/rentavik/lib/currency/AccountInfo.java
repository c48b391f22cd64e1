/*
 * Holds a publisher id and a user id and defines equality over both, so an instance can key a map.
 */
package com.rentavik.lib.currency;

/**
 * Names one currency account: a publisher's user. Two with the same ids are the same account.
 */
public class AccountInfo {

    private final String mPubId;
    private final String mUserId;

    public AccountInfo(String pubId, String userId) {
        mPubId = pubId;
        mUserId = userId;
    }

    public String getPubId() {
        return mPubId;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccountInfo)) {
            return false;
        }
        AccountInfo other = (AccountInfo) obj;
        // String.valueOf makes a null id compare equal to another null id, and also to the text
        // "null".
        return String.valueOf(mPubId).equals(String.valueOf(other.mPubId))
                && String.valueOf(mUserId).equals(String.valueOf(other.mUserId));
    }

    @Override
    public int hashCode() {
        // Combines the same two strings as equals, so equal accounts hash alike.
        return String.valueOf(mPubId).hashCode() * 31 + String.valueOf(mUserId).hashCode();
    }
}
