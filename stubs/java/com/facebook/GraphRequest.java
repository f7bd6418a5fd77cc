/*
 * Plain stand-in for the Facebook SDK's GraphRequest. Facebook's Graph API server can't be reached
 * here, so the real library is not used: the request goes to the stub server,
 * GET <pulse.server>/__graph/<graph path>?access_token=<token>, on a
 * worker thread, and the callback is called on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A request to the Graph API.
 */
public class GraphRequest {

    /**
     * Told the JSON object that a request answered with (null on an error) and the response.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * Returns a request for the signed-in user ("me").
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    /**
     * Sends the request on a worker thread and calls back on the main thread.
     */
    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                JSONObject object = null;
                try {
                    String base = System.getProperty("pulse.server", "http://127.0.0.1:8089");
                    String url = base + "/__graph/" + graphPath;
                    if (accessToken != null) {
                        url += "?access_token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8");
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        int code = connection.getResponseCode();
                        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                        String body = in != null ? read(in) : "";
                        if (code == 200) {
                            object = new JSONObject(body);
                            response = new GraphResponse(code, object, null);
                        } else {
                            response = new GraphResponse(code, null, "HTTP " + code + " " + body);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | JSONException e) {
                    Log.i("GraphRequest", "Graph request failed: " + e);
                    response = new GraphResponse(-1, null, e.toString());
                }
                final JSONObject answer = object;
                final GraphResponse graphResponse = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(answer, graphResponse);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
