/*
 * Runs one HTTP request per call on ThreadPool's executor. request queues the work, and execute
 * opens the connection and sets the method, timeouts, headers and any JSON body before reading the
 * reply. request then sends 2xx codes to NetCallback.onSuccess and everything else to onFailure,
 * all on the pool thread.
 */
package com.meta.android.mpg.mix.http;

import android.content.Context;

import com.meta.android.mpg.mix.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs HTTP requests with HttpURLConnection on the shared pool and reports to a NetCallback on
 * the pool thread.
 */
public class HttpHelper {

    /**
     * Applies to connecting and to each read wait separately, so a slow reply can take longer than
     * 15 s in all.
     */
    private static final int TIMEOUT_MS = 15000;

    private HttpHelper() {
    }

    /**
     * A request needs no Context; the parameter keeps the callers' call form.
     */
    public static HttpHelper with(Context context) {
        return new HttpHelper();
    }

    /**
     * headers and body may be null; the body is sent as UTF-8.
     */
    public void request(final String url, final String method, final Map<String, String> headers,
            final BodyProvider body, final NetCallback callback) {
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NetResponse response;
                try {
                    response = execute(url, method, headers, body);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // A 404 with a body, for example, becomes IOException "HTTP 404"; the reply body
                // is dropped on this path.
                if (response.getCode() >= 200 && response.getCode() < 300) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(new IOException("HTTP " + response.getCode()));
                }
            }
        });
    }

    private static NetResponse execute(String url, String method, Map<String, String> headers,
            BodyProvider body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The provider runs here, on the pool thread, just before sending. A null provider or
            // null content sends no body.
            String content = body == null ? null : body.provideBody();
            if (content != null) {
                byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type given there.
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The length is counted in UTF-8 bytes, not characters ("é" counts as 2), which
                // lets the body stream without buffering.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, which may be null; in that
            // case the body is empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetResponse(code, in == null ? "" : readText(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded once at the end, so a multi-byte character split across two 4096-byte reads
            // still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
