/*
 * The get and post methods only build the URL or body with encode and pass it to request. request
 * runs on one shared thread pool, reads the whole answer as UTF-8 and posts a single callback to
 * the main looper. The handler's getReqObject value goes back with either callback, so a caller
 * can tie an answer to its request.
 */
package com.dalnovo.tool.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form-encoded GET and POST requests, http or https, sent off the main thread; the answer comes
 * back on the main thread: ReqYes for HTTP 200, else ReqNo.
 */
public class HttpUtil {

    /**
     * Static, so every instance shares it; a cached pool starts threads as requests overlap and
     * reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static HttpUtil newHttpsIntance(Context context) {
        return new HttpUtil();
    }

    public void httpsGet(Context context, String url, Map<String, Object> params, JsonReqHandler handler) {
        String query = encode(params);
        // Joins with & when the URL already has a query, and leaves the URL as it is when there
        // are no params: a?x=1 with {b=2} gives a?x=1&b=2.
        request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
    }

    public void httpsPost(Context context, String url, Map<String, Object> params, JsonReqHandler handler) {
        // encode returns "" rather than null, so an empty or null map still sends a body: the
        // content type is set and zero bytes are written.
        request("POST", url, encode(params), handler);
    }

    private void request(final String method, final String url, final String body, final JsonReqHandler handler) {
        // Bound to the main looper here, so the callbacks run on the main thread whatever thread
        // called.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String content = null;
                NetException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    // 10 s to connect and 15 s per read; a timeout throws and ends in ReqNo.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Only exactly 200 counts as success; other 2xx codes such as 204 go to ReqNo
                    // with the code in the message.
                    if (code == 200) {
                        content = read(conn.getInputStream());
                    } else {
                        error = new NetException("HTTP " + code);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a refused connection, a timeout or a read
                    // error, becomes a NetException that wraps the cause.
                    error = new NetException(e);
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final String result = content;
                final NetException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each request gives exactly one callback: ReqYes with the body, or ReqNo
                        // with the error.
                        if (failure == null) {
                            handler.ReqYes(handler.getReqObject(), result);
                        } else {
                            handler.ReqNo(handler.getReqObject(), failure);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // in.read blocks until it has at least one byte, or returns -1 at the end of the stream,
        // which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Form-encodes the params; null values are left out.
     */
    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // A null map encodes to the empty string.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // A null value drops the whole pair, key included: {a=1, b=null} gives a=1.
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder escapes & and = and turns spaces into +, so a value cannot split a
                // pair; non-string values go through String.valueOf, and pairs follow the map's
                // iteration order.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
