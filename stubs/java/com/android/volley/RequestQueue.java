package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the project's modified Volley library: runs each request over HttpURLConnection on the
 * queue's threads, retries as its policy says, reports to the registered interceptor, and delivers
 * the result on the main thread.
 */
public class RequestQueue {
    private final ExecutorService executor;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private volatile int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, r -> {
            Thread t = new Thread(() -> {
                Process.setThreadPriority(threadPriority);
                r.run();
            }, "Volley");
            t.setDaemon(true);
            return t;
        });
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        threadPriority = priority.priority;
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> perform(request));
        return request;
    }

    private <T> void perform(final Request<T> request) {
        RequestIntercepter hook = VolleySingleton.intercepter;
        String url = request.getUrl();
        String tag = request.getBizName();
        String id = request.getRequestUUID();
        boolean watched = hook != null && hook.isRequestOnIntercept(url, tag);
        if (watched) {
            hook.networkOnStart(url, tag, id);
        }
        while (true) {
            VolleyError error;
            try {
                NetworkResponse network = execute(request);
                if (network.statusCode >= 200 && network.statusCode < 300) {
                    final Response<T> response = request.parseNetworkResponse(network);
                    if (watched) {
                        hook.networkOnSuccess(url, tag, network.statusCode, id);
                    }
                    delivery.post(() -> {
                        if (response.isSuccess()) {
                            request.deliverResponse(response.result);
                        } else {
                            request.deliverError(response.error);
                        }
                    });
                    return;
                }
                // Any status outside 200–299 goes to the retry policy, unlike Volley, which
                // retries only 401 and 403 and otherwise fails client errors at once, and server
                // errors too unless the request opts in.
                error = new VolleyError(network);
                if (watched) {
                    hook.networkOnCodeFail(url, tag, error.getMessage(), new String(network.data), network.statusCode, id);
                }
            } catch (SocketTimeoutException e) {
                error = new TimeoutError(e);
                if (watched) {
                    hook.networkOnTimeoutFail(url, tag, e.toString(), -1, id);
                }
            } catch (IOException | AuthFailureError e) {
                error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
                if (watched) {
                    hook.networkOnFail(url, tag, e.toString(), -1, id);
                }
            }
            try {
                request.getRetryPolicy().retry(error);
            } catch (final VolleyError last) {
                delivery.post(() -> request.deliverError(last));
                return;
            }
        }
    }

    private static NetworkResponse execute(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(withPath(request.getUrl())).openConnection();
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            byte[] body = request.getBody();
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
        }
        int code = connection.getResponseCode();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                headers.put(h.getKey(), h.getValue().get(0));
            }
        }
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
            }
        }
        connection.disconnect();
        return new NetworkResponse(code, data.toByteArray(), headers);
    }

    /** An address without a path ("https://host:port?query") asks for "/", as HTTP clients do. */
    private static String withPath(String url) {
        URI uri = URI.create(url);
        if (uri.getRawPath() == null || uri.getRawPath().isEmpty()) {
            return uri.getScheme() + "://" + uri.getRawAuthority() + "/"
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        }
        return url;
    }
}
