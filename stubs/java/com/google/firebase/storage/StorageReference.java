package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small working replacement of Firebase storage's StorageReference (Firebase storage is not
 * served): an object path at the stub server. Transfers run on worker threads; their tasks
 * complete when the server has answered.
 */
public class StorageReference {

    private static final ExecutorService TRANSFERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "firebase-storage");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String path;

    StorageReference(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                normalized.append(normalized.length() > 0 ? "/" : "").append(key);
            }
        }
        this.path = normalized.toString();
    }

    /** The reference to a path below this one. */
    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    /** The object's URL at the stub server, which is also its download URL. */
    private String url() throws IOException {
        String base = System.getProperty("pulse.server", "http://127.0.0.1:8089");
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base)
                .append("/__storage");
        for (String key : path.split("/")) {
            url.append('/').append(URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
        }
        return url.toString();
    }

    /** Uploads the bytes as this object. */
    public UploadTask putBytes(final byte[] bytes) {
        final UploadTask task = new UploadTask();
        TRANSFERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = connection.getOutputStream();
                    out.write(bytes);
                    out.close();
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    if (status / 100 == 2) {
                        task.source.setResult(task.new TaskSnapshot());
                    } else {
                        // Failed transfers end here in plain IOException or FileNotFoundException,
                        // whereas Firebase storage fails its tasks with StorageException, with an
                        // object-not-found code for a missing object.
                        task.source.setException(new IOException("upload refused: HTTP " + status));
                    }
                } catch (IOException e) {
                    task.source.setException(e);
                }
            }
        });
        return task;
    }

    /** The object's download URL; fails when the object does not exist. */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<Uri>();
        TRANSFERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = url();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("HEAD");
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    if (status / 100 == 2) {
                        // The URL given is the stub server's plain object URL, with no access
                        // token of the kind Firebase download URLs carry.
                        source.setResult(Uri.parse(url));
                    } else {
                        source.setException(new FileNotFoundException("Object does not exist at location: " + path));
                    }
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** Downloads the object into the file. */
    public FileDownloadTask getFile(final File destination) {
        final FileDownloadTask task = new FileDownloadTask();
        TRANSFERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
                    int status = connection.getResponseCode();
                    if (status / 100 != 2) {
                        connection.disconnect();
                        task.source.setException(new FileNotFoundException("Object does not exist at location: " + path));
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        data.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    OutputStream out = new FileOutputStream(destination);
                    data.writeTo(out);
                    out.close();
                    task.source.setResult(task.new TaskSnapshot());
                } catch (IOException e) {
                    task.source.setException(e);
                }
            }
        });
        return task;
    }
}
