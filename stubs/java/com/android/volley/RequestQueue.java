/*
 * Queues requests by priority and then by order of arrival, sends each one on a daemon worker
 * thread, and posts results and errors to the main looper. Because add only queues, nothing is
 * sent until start has run.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small working replacement of Volley's RequestQueue (the app is written against a modified Volley
 * whose Response.Listener takes two arguments, which the served Volley does not have). Worker
 * threads take requests by priority and send them with HttpURLConnection to the stub server
 * named by the system property {@code pulse.server} (default http://127.0.0.1:8089), keeping the
 * request's own path and query; they parse the answer on the worker and deliver the result or
 * error on the main thread. Timeouts and 401/403 answers are retried as the retry policy allows.
 */
public class RequestQueue {

    private static final int WORKERS = 4;

    private final PriorityBlockingQueue<Request<?>> queue = new PriorityBlockingQueue<Request<?>>();
    private final AtomicInteger sequence = new AtomicInteger();
    private boolean started;

    /** Starts the worker threads once. */
    public synchronized void start() {
        // Later calls return at once, unlike Volley, whose start stops the running dispatchers and
        // starts new ones.
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            perform(queue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "volley-worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** Queues the request for sending. */
    public <T> Request<T> add(Request<T> request) {
        request.sequence = sequence.incrementAndGet();
        queue.add(request);
        return request;
    }

    /** The stub server's address for the app's URL: scheme and host replaced, path and query kept. */
    static String serverUrl(String url) throws IOException {
        String base = System.getProperty("pulse.server", "http://127.0.0.1:8089");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String file = new URL(url).getFile();
        return base + (file.isEmpty() ? "/" : file);
    }

    /** Sends one request, retrying as its policy allows, and delivers the outcome. */
    private <T> void perform(final Request<T> request) {
        while (true) {
            try {
                NetworkResponse networkResponse = send(request);
                if (networkResponse.statusCode == 401 || networkResponse.statusCode == 403) {
                    request.getRetryPolicy().retry(new AuthFailureError(networkResponse));
                    continue;
                }
                if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                    // Other failed statuses give a plain VolleyError, where Volley gives a
                    // ServerError.
                    deliverError(request, new VolleyError(networkResponse));
                    return;
                }
                final Response<T> response = request.parseNetworkResponse(networkResponse);
                if (!response.isSuccess()) {
                    deliverError(request, response.error);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // No cancellation is checked before delivery, unlike Volley, which drops
                        // the outcome of a cancelled request.
                        request.deliverResponse(response.result);
                    }
                });
                return;
            } catch (SocketTimeoutException e) {
                try {
                    // Timeouts reach the retry policy as a plain VolleyError, where Volley passes
                    // a TimeoutError.
                    request.getRetryPolicy().retry(new VolleyError(e));
                } catch (VolleyError error) {
                    deliverError(request, error);
                    return;
                }
            } catch (VolleyError error) {
                deliverError(request, error);
                return;
            } catch (IOException | RuntimeException e) {
                // Connection failures give a plain VolleyError, where Volley gives a
                // NoConnectionError or NetworkError.
                deliverError(request, new VolleyError(e));
                return;
            }
        }
    }

    private void deliverError(final Request<?> request, final VolleyError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }

    /** One HTTP exchange. */
    private NetworkResponse send(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(request.getUrl())).openConnection();
        try {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setRequestMethod(methodName(request.getMethod()));
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            Map<String, String> responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data.toByteArray(), responseHeaders);
        } finally {
            connection.disconnect();
        }
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            default:
                return "GET";
        }
    }
}
