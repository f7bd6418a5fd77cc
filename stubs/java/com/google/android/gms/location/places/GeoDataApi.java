/*
 * Plain client stand-in for the Play services Places GeoDataApi. The real one needs the Google
 * Play services app on the device and Google's Places server; this one asks the stub server:
 * GET <pulse.server>/__places/autocomplete?input=<text> and
 * GET <pulse.server>/__places/details?placeId=<id>.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Place autocomplete and place look-up.
 */
public class GeoDataApi {

    private static final Status NOT_CONNECTED =
            new Status(CommonStatusCodes.API_NOT_CONNECTED, "GoogleApiClient is not connected");

    GeoDataApi() {
    }

    /**
     * Suggests places whose name or address contains the typed text.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // The bounds and filter arguments are never read, so suggestions depend only on the typed
        // text. The Places API instead uses the bounds to bias results and the filter to restrict
        // them.
        return new PlacesPendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer load() throws Exception {
                if (!client.isConnected()) {
                    return failed(NOT_CONNECTED);
                }
                HttpAnswer answer = get("/__places/autocomplete?input=" + URLEncoder.encode(query, "UTF-8"));
                if (answer.code != 200) {
                    return failed(new Status(CommonStatusCodes.ERROR, "HTTP " + answer.code));
                }
                JSONArray found = new JSONObject(answer.body).getJSONArray("predictions");
                List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
                for (int i = 0; i < found.length(); i++) {
                    JSONObject p = found.getJSONObject(i);
                    predictions.add(new AutocompletePrediction(p.getString("placeId"),
                            p.optString("primaryText"), p.optString("secondaryText"),
                            p.optString("fullText"), query));
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            }

            @Override
            protected AutocompletePredictionBuffer failed(Status status) {
                return new AutocompletePredictionBuffer(status, Collections.<AutocompletePrediction>emptyList());
            }
        }.start();
    }

    /**
     * Looks places up by id; ids that the server does not know are left out.
     */
    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
        return new PlacesPendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer load() throws Exception {
                if (!client.isConnected()) {
                    return failed(NOT_CONNECTED);
                }
                List<Place> places = new ArrayList<Place>();
                for (String placeId : placeIds) {
                    HttpAnswer answer = get("/__places/details?placeId=" + URLEncoder.encode(placeId, "UTF-8"));
                    if (answer.code == 404) {
                        continue;
                    }
                    if (answer.code != 200) {
                        return failed(new Status(CommonStatusCodes.ERROR, "HTTP " + answer.code));
                    }
                    JSONObject p = new JSONObject(answer.body);
                    places.add(new Place(p.getString("id"), p.optString("name"), p.optString("address"),
                            new LatLng(p.getDouble("lat"), p.getDouble("lng"))));
                }
                return new PlaceBuffer(Status.RESULT_SUCCESS, places);
            }

            @Override
            protected PlaceBuffer failed(Status status) {
                return new PlaceBuffer(status, Collections.<Place>emptyList());
            }
        }.start();
    }

    /**
     * A status code and body from the stub server.
     */
    private static class HttpAnswer {
        int code;
        String body;
    }

    private static HttpAnswer get(String pathAndQuery) throws IOException {
        String base = System.getProperty("pulse.server", "http://127.0.0.1:8089");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            HttpAnswer answer = new HttpAnswer();
            answer.code = connection.getResponseCode();
            InputStream in = answer.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            answer.body = body.toString("UTF-8");
            return answer;
        } finally {
            connection.disconnect();
        }
    }
}
