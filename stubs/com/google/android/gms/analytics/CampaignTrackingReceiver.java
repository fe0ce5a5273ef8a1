// Stand-in for Google Analytics v4's CampaignTrackingReceiver (com.google.android.gms.analytics,
// see GoogleAnalytics stand-in). A BroadcastReceiver for com.android.vending.INSTALL_REFERRER, as
// SplashActivity constructs it and calls onReceive directly: it reads the "referrer" extra and
// logs its campaign parameters; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        // The library's receiver passes the referrer on to Analytics.
        Log.i("GAv4", "install campaign (not sent): " + HitBuilders.parseQuery(referrer));
    }
}
