/*
 * Shares one static BasicCookieStore across the library and turns its cookies into CookieHolder
 * beans on request.
 */
package com.rentavik.lib.network.beans.cookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The cookies that the library's HTTP clients (Utils.getClient) have received.
 */
public final class CookieManager {

    private static final CookieStore COOKIE_STORE = new BasicCookieStore();

    private CookieManager() {
    }

    public static CookieStore getCookieStore() {
        return COOKIE_STORE;
    }

    /** The cookies not expired now. */
    public static CookieHolder[] getValidCookies() {
        // One timestamp for the whole pass, so every cookie is judged against the same moment.
        Date now = new Date();
        List<CookieHolder> valid = new ArrayList<CookieHolder>();
        for (Cookie cookie : COOKIE_STORE.getCookies()) {
            if (!cookie.isExpired(now)) {
                valid.add(new CookieHolder(cookie.getName(), cookie.getValue(), cookie.getDomain(),
                        cookie.getPath(), cookie.getExpiryDate()));
            }
        }
        // The result is rebuilt on each call, and this method removes nothing from the store,
        // expired cookies included.
        return valid.toArray(new CookieHolder[valid.size()]);
    }
}
