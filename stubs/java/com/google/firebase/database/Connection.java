package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Part of the small working replacement of Firebase's database (Firebase's database is not
 * served): the link to the stub server's /__db paths. Reads and writes run in order on one
 * worker thread. While listeners are attached, a second thread long-polls the server's change
 * feed (/__db/.changes) and has each listener whose path is above, at or below a changed path
 * read again; a listener is called only when its value differs from the one it last got.
 * Listeners belong to the server that pulse.server named when they were attached: when the
 * setting names another server (another database), they are dropped.
 */
class Connection {

    /** One attached listener. */
    private static class Registration {
        final String path;
        final ValueEventListener listener;
        final String server = server();
        volatile boolean active = true;
        /** The JSON last delivered; touched only on the worker thread. */
        String last;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "firebase-database");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<Registration> registrations = new ArrayList<Registration>();
    private Thread poller;
    /** The tree version the change feed has been read up to; -1 before the first read. */
    private long since = -1;
    /** The server that since counts on. */
    private String sinceServer;

    /** The path without empty keys, e.g. "/leads/a/" becomes "leads/a". */
    static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                normalized.append(normalized.length() > 0 ? "/" : "").append(key);
            }
        }
        return normalized.toString();
    }

    /** The stub server's base URL, from the pulse.server setting. */
    private static String server() {
        String base = System.getProperty("pulse.server", "http://127.0.0.1:8089");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private static String url(String server, String path) throws IOException {
        StringBuilder url = new StringBuilder(server).append("/__db/");
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            url.append(URLEncoder.encode(key, "UTF-8").replace("+", "%20")).append('/');
        }
        return url.toString();
    }

    /** Attaches the listener; a single-value listener is called once and dropped. */
    void listen(String path, ValueEventListener listener, boolean once) {
        final Registration registration = new Registration(path, listener);
        if (!once) {
            synchronized (this) {
                registrations.add(registration);
                if (poller == null) {
                    poller = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            poll();
                        }
                    }, "firebase-database-feed");
                    poller.setDaemon(true);
                    poller.start();
                }
                notifyAll();
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                read(registration, true);
            }
        });
    }

    /** Detaches every registration of the listener at the path. */
    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Sends a write; the task completes when the server has it. */
    Task<Void> write(final String method, final String path, final String json) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url(server(), path)).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    if (json != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(json.getBytes("UTF-8"));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    if (status / 100 == 2) {
                        source.setResult(null);
                    } else {
                        source.setException(new IOException("write refused: HTTP " + status));
                    }
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /**
     * Reads the registration's path and delivers it when it is the first read or has changed. A
     * failed first read cancels the listener; a failed later read waits for the next change.
     */
    private void read(final Registration registration, boolean first) {
        if (!registration.server.equals(server())) {
            drop(registration);
        }
        if (!registration.active) {
            return;
        }
        final String json;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url(registration.server, registration.path)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                connection.disconnect();
                if (first) {
                    cancel(registration, new DatabaseError(DatabaseError.PERMISSION_DENIED,
                            "Permission denied (HTTP " + status + ") at /" + registration.path));
                }
                return;
            }
            json = text(connection.getInputStream());
            String version = connection.getHeaderField("X-Db-Version");
            connection.disconnect();
            synchronized (this) {
                if ((since < 0 || !registration.server.equals(sinceServer)) && version != null) {
                    since = Long.parseLong(version);
                    sinceServer = registration.server;
                    notifyAll();
                }
            }
        } catch (IOException e) {
            if (first) {
                cancel(registration, new DatabaseError(DatabaseError.NETWORK_ERROR,
                        "The server could not be reached: " + e));
            }
            return;
        }
        if (!first && json.equals(registration.last)) {
            return;
        }
        registration.last = json;
        final String key = registration.path.isEmpty() ? null
                : registration.path.substring(registration.path.lastIndexOf('/') + 1);
        final Object value = DataSnapshot.plain(JsonParser.parseString(json));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A value read from a server that pulse.server no longer names is not delivered.
                if (registration.active && registration.server.equals(server())) {
                    registration.listener.onDataChange(new DataSnapshot(key, value));
                }
            }
        });
    }

    /** Detaches one registration. */
    private synchronized void drop(Registration registration) {
        registration.active = false;
        registrations.remove(registration);
    }

    private void cancel(final Registration registration, final DatabaseError error) {
        drop(registration);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration.server.equals(server())) {
                    registration.listener.onCancelled(error);
                }
            }
        });
    }

    /** The change feed loop: runs while listeners are attached and re-reads the affected ones. */
    private void poll() {
        while (true) {
            long from;
            String fromServer;
            synchronized (this) {
                for (int i = registrations.size() - 1; i >= 0; i--) {
                    if (!registrations.get(i).server.equals(server())) {
                        registrations.remove(i).active = false;
                    }
                }
                while (registrations.isEmpty() || since < 0 || !server().equals(sinceServer)) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                from = since;
                fromServer = sinceServer;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url(fromServer, "") + ".changes?since=" + from
                        + "&wait=20000").openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(40000);
                JsonObject changes = JsonParser.parseString(text(connection.getInputStream())).getAsJsonObject();
                connection.disconnect();
                JsonArray paths = changes.getAsJsonArray("paths");
                Set<Registration> affected = new LinkedHashSet<Registration>();
                synchronized (this) {
                    if (!fromServer.equals(sinceServer)) {
                        continue;
                    }
                    since = changes.get("version").getAsLong();
                    for (JsonElement changed : paths) {
                        String path = changed.getAsString();
                        for (Registration registration : registrations) {
                            if (related(registration.path, path)) {
                                affected.add(registration);
                            }
                        }
                    }
                }
                for (final Registration registration : affected) {
                    worker.execute(new Runnable() {
                        @Override
                        public void run() {
                            read(registration, false);
                        }
                    });
                }
            } catch (IOException | RuntimeException e) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    /** Whether one path is the other, or above or below it. */
    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
