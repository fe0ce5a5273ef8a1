package com.prirara.funracecaractivitygames.utility

import android.content.Context

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

import java.util.HashMap

/**
 *  * Handles Google Analytics
 */

class GoogleAnalyticsTrackers
/**
 * Don't instantiate directly - use {@link getInstance(Context)} instead.
 */
    private constructor(
    private val mContext: Context) {
    private val PROPERTY_ID = "UA-XXXXXXXXX-X"
    private val mTrackers = HashMap<TrackerName, Tracker>()

    enum class TrackerName
    {
        APP_TRACKER // Tracker used only in this app.
    }

    // Creates at most one tracker per name and reuses it on later calls.
    fun getTracker(trackerId: TrackerName): Tracker?
    {
        if (!mTrackers.containsKey(trackerId))
        {
            mTrackers[trackerId] = GoogleAnalytics.getInstance(mContext).newTracker(PROPERTY_ID)

        }
        return mTrackers[trackerId]
    }

    companion object
    {
        /**
         *  Single instance of GoogleAnalyticsTrackers
         */
        private var sInstance: GoogleAnalyticsTrackers? = null
        /**
         * Gets the instance.
         * @param context the context
         * @return the instance
         */
        fun getInstance(context: Context): GoogleAnalyticsTrackers
        {
            // The first caller's context is kept for the life of the process; later contexts are
            // ignored.
            if (sInstance == null)
            {
                sInstance = GoogleAnalyticsTrackers(context)
            }
            return sInstance as GoogleAnalyticsTrackers
        }
    }
}
