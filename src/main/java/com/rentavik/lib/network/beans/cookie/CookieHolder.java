/*
 * Holds the five parts of a cookie and compares them all: equals and hashCode build the same
 * five-field array, so equal holders hash alike.
 */
package com.rentavik.lib.network.beans.cookie;

import java.util.Arrays;
import java.util.Date;

/**
 * One cookie, as a request bean carries it.
 */
public class CookieHolder {

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expiry;

    public CookieHolder(String name, String value, String domain, String path, Date expiry) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.expiry = expiry;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CookieHolder)) {
            return false;
        }
        CookieHolder other = (CookieHolder) obj;
        // Arrays.equals treats two nulls as equal, so two holders with no expiry still match; Date
        // compares by its time in milliseconds.
        return Arrays.equals(new Object[] { name, value, domain, path, expiry },
                new Object[] { other.name, other.value, other.domain, other.path, other.expiry });
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { name, value, domain, path, expiry });
    }
}
