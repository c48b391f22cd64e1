/*
 * Checks that TrackRequest.setValidCookies takes the cookies the shared client from
 * Utils.getClient has stored, keeping only those not yet expired at each call. A loopback server
 * sets one cookie lasting an hour and one lasting three seconds; the request data is read before
 * and after the short one lapses.
 */
package com.rentavik.lib.network.beans;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.rentavik.lib.util.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackRequestTest {

    /**
     * Formats an Expires value in GMT with US-English day and month names, fromNow milliseconds
     * ahead of the current time.
     */
    private static String expires(long fromNow) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + fromNow));
    }

    @Test
    public void trackRequestTakesTheValidCookiesOnly() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=kept; Expires=" + expires(3600000) + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "brief=gone; Expires=" + expires(3000) + "; Path=/");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The client stores both Set-Cookie headers during execute; consume reads the empty
            // entity to its end so the connection is released.
            EntityUtils.consume(Utils.getClient().execute(
                    new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/")).getEntity());
        } finally {
            server.stop(0);
        }
        TrackRequest request = new TrackRequest();
        request.setValidCookies();
        String json = Utils.toJson(request.getData());
        assertTrue(json, json.contains("\"name\":\"session\"") && json.contains("\"name\":\"brief\""));

        // 3.1 s passes the 3 s expiry, so the second call drops "brief" and keeps "session".
        Thread.sleep(3100);
        request.setValidCookies();
        json = Utils.toJson(request.getData());
        assertTrue(json, json.contains("\"value\":\"kept\""));
        assertFalse(json, json.contains("brief"));
    }
}
