package com.prirara.funracecaractivitygames.customViews

import android.content.Context
import android.webkit.WebView

/**
 * A WebView built on the application context, so the page engine keeps no reference to the
 * screen that created it and the Activity can be freed once it is destroyed.
 */
class NonLeakingWebView(context: Context) : WebView(context.applicationContext)
