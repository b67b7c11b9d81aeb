/*
 * Runs a GET on a new thread and posts the outcome to a Handler, whose looper decides which thread
 * handles it. encodeParam URL-encodes a query value as UTF-8, e.g. "a b&c" becomes "a+b%26c".
 */
package com.obtabex.sdk.net;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class HttpHelper {

    /**
     * Values of Message.what; with FAILURE, obj is the exception text, or null when the server
     * answered other than 200.
     */
    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;

    /**
     * GETs the url off the UI thread and hands the handler a SUCCESS message with the body, or a FAILURE one.
     */
    public static void request(final String url, final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                int what = FAILURE;
                Object body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        // The body is decoded as UTF-8 whatever charset the response declares.
                        body = out.toString("UTF-8");
                        what = SUCCESS;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    body = e.toString();
                }
                // With a null handler the request is sent and its result dropped.
                if (handler != null) {
                    handler.obtainMessage(what, body).sendToTarget();
                }
            }
        }).start();
    }

    public static String encodeParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is not expected to run; it only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
