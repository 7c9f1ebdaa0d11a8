/*
 * A lazily created singleton with no state. Each upload opens its own HttpURLConnection, sends the
 * whole array as one fixed-length POST body and reads the reply as UTF-8 text. The connection is
 * disconnected in finally whether the call succeeded, got a non-2xx code or threw.
 */
package com.data.carrier_v5.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the collector's encoded bytes to its server and returns the response body (null on any
 * failure or a non-2xx answer).
 */
public class UploadUtil {
    /**
     * In milliseconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 20000;
    private static UploadUtil sInstance;

    public static synchronized UploadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UploadUtil();
        }
        return sInstance;
    }

    public String upload(byte[] data, Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Sends the body without buffering it and sets Content-Length from data.length.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            is.close();
            // Surrounding whitespace is trimmed, and an empty body gives an empty string, not
            // null.
            return bos.toString("UTF-8").trim();
        } catch (Throwable t) {
            FileLog.e("upload", t);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
