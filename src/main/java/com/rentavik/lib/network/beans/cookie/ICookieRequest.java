/*
 * Takes no argument: the implementer fetches the valid cookies itself.
 */
package com.rentavik.lib.network.beans.cookie;

/**
 * A request that carries cookies: setValidCookies takes the cookies valid now.
 */
public interface ICookieRequest {
    void setValidCookies();
}
