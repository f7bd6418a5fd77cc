package com.melrazo.pulse.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A promotion package offered to organizers, read as a bean from promotionPackages/<key>: title,
 * price in rupees, duration text, reach and clicks texts, and a list of features.
 */
public class PromotionPackageObj {
    public String title;
    private long price;
    private String duration;
    private String reach;
    private String clicks;
    private List<String> features;

    public PromotionPackageObj() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getReach() {
        return reach;
    }

    public void setReach(String reach) {
        this.reach = reach;
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<String> features) {
        this.features = features;
    }
}
