/*
 * Makes HTTP requests through HttpURLConnection: get appends encoded query parameters, post sends
 * a JSON body, uploadFilePost streams one file as multipart form data, and downloadAvatarImage
 * saves a user's image to disk. Every connection comes from open, which sets the timeouts, and the
 * text calls finish in read, which checks the status, buffers the body and always disconnects.
 * IOExceptions are logged through LogUtils and never thrown to callers.
 */
package com.altelor.location.utils;

import com.altelor.location.common.ChargingPileCommon;
import com.altelor.location.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls (run them off the main thread). Each returns the response body, or null on
 * a network error or a non-2xx status.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    public static String get(String url, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // Keeps a query already in the url: "a?x=1" gets its params joined with '&', while "a"
        // starts with '?'.
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            // params must not be null; HashMap order is not fixed, so parameter order in the url
            // can vary.
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are dropped entirely, not sent as empty.
                if (e.getValue() == null) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                // After the first appended pair, every further one uses '&'.
                sep = '&';
            }
            // Example: url "h/p" with {id="1 2"} requests "h/p?id=1+2", since URLEncoder turns a
            // space into '+'.
            return read(open(sb.toString()));
        } catch (IOException e) {
            LogUtils.e(TAG, "get " + url + ": " + e);
            return null;
        }
    }

    public static String post(String url, String json) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The body below is written as UTF-8 to match this header.
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            // The whole body is written and the stream closed before read() asks for the response.
            out.close();
            return read(conn);
        } catch (IOException e) {
            LogUtils.e(TAG, "post " + url + ": " + e);
            return null;
        }
    }

    /** Sends the file as the multipart/form-data field. */
    public static String uploadFilePost(String url, String field, File file) {
        // Time-based boundary; it must not occur inside the file bytes for the parts to split
        // correctly.
        String boundary = "----xmcharge" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Part header: boundary line, field and file name, content type, then a blank line
            // before the raw bytes.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            // The boundary with a trailing "--" closes the multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(conn);
        } catch (IOException e) {
            LogUtils.e(TAG, "upload " + url + ": " + e);
            return null;
        }
    }

    /** Saves the user's avatar (headImage) as avatar.jpg in the SD card directory. */
    public static void downloadAvatarImage(User user) {
        String dir = ChargingPileCommon.getSdcardDir();
        // No SD directory or no avatar URL means no request is made.
        if (dir == null || StringUtils.isEmpty(user.headImage)) {
            return;
        }
        try {
            HttpURLConnection conn = open(user.headImage);
            try {
                // Checks the status itself because read() isn't used; a non-2xx response writes no
                // file.
                if (conn.getResponseCode() / 100 == 2) {
                    InputStream in = conn.getInputStream();
                    // Overwrites any earlier avatar.jpg in that directory.
                    OutputStream out = new FileOutputStream(new File(dir, "avatar.jpg"));
                    copy(in, out);
                    out.close();
                    in.close();
                }
            } finally {
                // Disconnects whether or not the copy succeeded.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Failures are only logged; the caller cannot tell whether the file was saved.
            LogUtils.e(TAG, "avatar " + user.headImage + ": " + e);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // Integer division keeps the hundreds digit, so 200 to 299 pass while e.g. 304 or 404
            // give null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            copy(in, out);
            in.close();
            // The whole body is held in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, so each connection is used for exactly one request.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream and may fill less than the buffer, so only n bytes are
        // written.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
