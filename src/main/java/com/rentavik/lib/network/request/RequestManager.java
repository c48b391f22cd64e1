/*
 * Offers two static network helpers: a fire-and-forget track request and a check for a live
 * non-loopback interface. The track request never reports back to its caller; only the log shows
 * the status or the exception.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class RequestManager {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private RequestManager() {
    }

    /**
     * Sends a GET to the track URL on a thread of its own and logs the outcome under the endpoint
     * name.
     */
    public static void makeTrackEventRequest(final String url, final String endpoint) {
        // The thread is named after the endpoint, so it shows up under that name.
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpResponse response = Utils.getClient().execute(new HttpGet(url));
                    // Reading the body to its end lets the client release the connection.
                    EntityUtils.consume(response.getEntity());
                    LOG.logDebug(endpoint, "Track request {0} answered {1}.", url,
                            response.getStatusLine().getStatusCode());
                } catch (Exception e) {
                    LOG.logError(endpoint, "Track request {0} failed: {1}", url, e);
                }
            }
        }, endpoint).start();
    }

    /** True while a network interface other than loopback is up. */
    public static boolean isOnline() {
        try {
            // Returns on the first interface that is up and not loopback; this proves a link
            // exists, not that a server can be reached.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // An unreadable interface list counts as offline.
            LOG.logWarning("RequestManager", "Network interfaces unreadable: {0}", e);
        }
        return false;
    }
}
