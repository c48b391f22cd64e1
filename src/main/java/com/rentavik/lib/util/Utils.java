/*
 * Static helpers shared by the library: JSON through one Gson instance, UTF-8 POST bodies, lookup
 * of creative types by code, an external-storage check, HTTP clients set up with timeouts and a
 * common cookie store, quiet stream closing, screen density, and bundled button images. The three
 * image getters all go through getImage. getImage loads a PNG that sits next to this class on the
 * classpath and always closes the stream through closeStream.
 */
package com.rentavik.lib.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.google.gson.Gson;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.cookie.CookieManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class Utils {

    private static final Gson GSON = new Gson();

    private Utils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The body of a form POST: the parameter string as UTF-8 bytes. */
    public static byte[] getParamsBytes(String params) {
        return params.getBytes(StandardCharsets.UTF_8);
    }

    /** The creative type with that code, or null for none or an unknown code. */
    public static CreativeDataType getDataTypeByCode(Integer code) {
        // Linear scan in declaration order, so if two types share a code, the earlier constant is
        // returned.
        if (code != null) {
            for (CreativeDataType type : CreativeDataType.values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
        }
        return null;
    }

    public static boolean canWriteToSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A new HTTP client with the library's timeouts, sharing one cookie store with every other. */
    public static HttpClient getClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TimeoutManager.getConnectTimeout());
        // The socket read timeout reuses the connect timeout value, so both limits are the same.
        HttpConnectionParams.setSoTimeout(params, TimeoutManager.getConnectTimeout());
        // Every client from here gets the same store, so cookies set by one request are sent by
        // later requests on other clients.
        client.setCookieStore(CookieManager.getCookieStore());
        return client;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Nothing left to do with it
            }
        }
    }

    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static Drawable getSkipImage(Context context) {
        return getImage(context, "skip.png");
    }

    public static Drawable getVisitSiteImage(Context context) {
        return getImage(context, "visit.png");
    }

    public static Drawable getToolbarImage(Context context) {
        return getImage(context, "toolbar.png");
    }

    private static Drawable getImage(Context context, String name) {
        // A relative name, so the PNG is looked up in this class's package on the classpath.
        InputStream in = Utils.class.getResourceAsStream(name);
        try {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } finally {
            // closeStream accepts null, so a missing resource does not add a failure in the
            // finally block.
            closeStream(in);
        }
    }
}
