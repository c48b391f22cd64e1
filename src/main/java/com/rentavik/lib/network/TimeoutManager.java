/*
 * Gives one shared timeout from a constant: getConnectTimeout returns 20000 ms, that is 20
 * seconds.
 */
package com.rentavik.lib.network;

public final class TimeoutManager {

    /** Connect and read timeout of the library's HTTP requests, in milliseconds. */
    private static final int CONNECT_TIMEOUT = 20000;

    private TimeoutManager() {
    }

    public static int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }
}
