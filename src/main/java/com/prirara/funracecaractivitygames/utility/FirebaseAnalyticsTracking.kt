/*
 * Holds one process-wide stack of screen names and one reused Bundle. screenTracking logs an event
 * whose ScreenPath is either the joined stack or a single name.
 */
package com.prirara.funracecaractivitygames.utility

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Stack

object FirebaseAnalyticsTracking {

    var hierarchy = Stack<String>()
    var SCREEN_PATH = "ScreenPath"
    var bundle = Bundle()

    fun append(screenName: String) {
        hierarchy.push(screenName)
    }

    fun removeAll() {
        if(!hierarchy.isEmpty()) {
            hierarchy.clear()
        }
    }

    fun removeLastItem() {
        if(!hierarchy.isEmpty()) {
            hierarchy.pop()
        }
    }

    fun screenTracking(screenKey: String, screenName: String, withOutHierarchy: Boolean = false,firebaseAnalytics: FirebaseAnalytics) {
        if(withOutHierarchy == false) {
            val screens = hierarchy.toArray()
            // Joins the stack from bottom to top, quoting each name: Home then Game gives
            // 'Home'-'Game'. screenName is ignored on this path.
            bundle.putString(SCREEN_PATH, screens.joinToString (separator = "-" ) { "'$it'"})
        } else {
            bundle.putString(SCREEN_PATH,screenName)
        }
        firebaseAnalytics.logEvent(screenKey,bundle)
    }
}
