// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics, see GoogleAnalytics
// stand-in). Only what BaseActivity calls: setScreenName(name) and send(hit). A hit is logged
// (tag "GAv4") with the tracking id and the current screen name; nothing goes over the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("trackingId", mTrackingId);
        if (mScreenName != null) {
            hit.put("screenName", mScreenName);
        }
        if (params != null) {
            hit.putAll(params);
        }
        Log.i("GAv4", "hit (not sent): " + hit);
    }
}
