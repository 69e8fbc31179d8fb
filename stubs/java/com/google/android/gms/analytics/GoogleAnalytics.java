// Stand-in for Google Play services Analytics (a Google service that can't run here): records the hits sent, in memory.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance = null;

    private final Context context;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application, so a new application starts with no hits. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance and drops its hits, whereas
        // Google's getInstance keeps one instance for the process.
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** The hits sent through this instance's trackers, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
