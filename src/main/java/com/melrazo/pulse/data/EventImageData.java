/*
 * Pulls an image's processed URL and the raw text of its JSON object out of a response object.
 */
package com.melrazo.pulse.data;

import org.json.JSONObject;

public class EventImageData {
    public String processed_image_url;
    public String imageJson;

    /**
     * responseJson must contain an image_json object, because optJSONObject returns null otherwise
     * and the next line dereferences it. optString yields an empty string when processed_image_url
     * is absent.
     */
    public EventImageData(JSONObject responseJson) {
        JSONObject imageJson = responseJson.optJSONObject("image_json");
        processed_image_url = imageJson.optString("processed_image_url");
        this.imageJson = imageJson.toString();
    }

    public EventImageData() {
    }

    public String getImageJson() {
        return imageJson;
    }

    public void setImageJson(String imageJson) {
        this.imageJson = imageJson;
    }

    public String getProcessed_image_url() {
        return processed_image_url;
    }

    public void setProcessed_image_url(String processed_image_url) {
        this.processed_image_url = processed_image_url;
    }
}
