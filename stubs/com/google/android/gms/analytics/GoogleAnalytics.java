// Stand-in for Google Analytics v4's GoogleAnalytics (com.google.android.gms.analytics; the served
// play-services-analytics can't run against current play-services-basement). Only what
// GoogleAnalyticsTrackers calls: getInstance(context).newTracker(propertyId). Nothing is sent
// anywhere: trackers write their hits to the Android log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /**
     * Ignores context, which the library's version uses.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
