/*
 * Shows a web page in an in-app WebView with a dismiss action on top. navigateToMe passes the URL
 * and the dismiss label as intent extras. onCreate records the screen with
 * FirebaseAnalyticsTracking, sets orientation from the root manifest while toggling the layout's
 * visibility, then init reads the extras, creates a NonLeakingWebView inside container_webview and
 * loads the URL. Links tapped inside the page go to outside apps through WebViewController. Links
 * containing the R.string.facebook text use the intent built by getFacebookIntent, and all other
 * links use a plain ACTION_VIEW intent.
 */
package com.prirara.funracecaractivitygames.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.customViews.NonLeakingWebView
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {
    // Read from the ARG_WEBVIEW_URL extra in init and loaded by loadHTML.
    var mUrl: String? = null
    var mRootManifest: Manifest? = null
    // Created in code by init rather than inflated; null until init runs.
    var mWebView: NonLeakingWebView? = null

    companion object {
        private const val ARG_WEBVIEW_URL = "arg_webview_url"
        private const val ARG_TOP_ACTION_TEXT = "arg_top_action_text"
        /** To launch this activity. */
        fun navigateToMe(
            context: Context, url: String, topActionText: String = "Cancel"
        ) {
            // When the caller omits topActionText, the label is "Cancel"; both extras are read
            // back in init.
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(ARG_WEBVIEW_URL, url) // web link
            intent.putExtra(ARG_TOP_ACTION_TEXT,topActionText) // text to show on the action that dismisses the webview
            context.startActivity(intent)
        }
    }

    private fun init() {
        mUrl = intent.getStringExtra(ARG_WEBVIEW_URL)
        val topActionText = intent.getStringExtra(ARG_TOP_ACTION_TEXT)
        tvCancel.text = topActionText
        tvCancel.setOnClickListener {
            MusicUtility(this@WebViewActivity).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }
        //load webview
        mWebView = NonLeakingWebView(this)
        val mFrameLayout = findViewById<FrameLayout>(R.id.container_webview)
        // Without container_webview the WebView is never attached, though loadHTML still loads the
        // URL into it.
        if (mFrameLayout != null) mFrameLayout.addView(mWebView)
        // Must follow creation of mWebView, since loadHTML skips all settings when mWebView is
        // null.
        loadHTML()
    }

    private fun loadHTML() {
        val webView = mWebView
        if (webView != null) {
            webView.settings.builtInZoomControls = true
            // Overview mode zooms out to fit the page width, and built-in zoom lets the user zoom
            // back in.
            webView.settings.loadWithOverviewMode = true
            webView.settings.loadsImagesAutomatically = true
            webView.settings.javaScriptEnabled = true
            webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // Makes link taps leave the WebView; see WebViewController.
            webView.webViewClient = WebViewController()
            webView.loadUrl(mUrl)
        }
        // Uses a hardware layer on API 19 (KITKAT) and above, and a software layer below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mWebView?.setLayerType(
            View.LAYER_TYPE_HARDWARE, null
        ) else mWebView?.setLayerType(
            View.LAYER_TYPE_SOFTWARE, null
        )
    }

    private fun setOrientation() {
        mRootManifest = rootManifest(this)
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fast path: the device is already landscape and the manifest wants landscape, so the
            // layout is shown at once.
            if (mRootManifest?.appOrientation != null) {
                if (mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    val webViewActivityLayout = findViewById<LinearLayout>(R.id.layout_webview_activity)
                    webViewActivityLayout.visibility = View.VISIBLE
                    return
                }
            }
        }

        // Hidden first; shown here only when portrait is requested. Example: portrait device with
        // a LANDSCAPE manifest leaves it INVISIBLE while landscape is requested, and
        // onConfigurationChanged reveals it. A null appOrientation, or a landscape device with
        // another value, shows it with portrait.
        val webViewActivityLayout = findViewById<LinearLayout>(R.id.layout_webview_activity)
        webViewActivityLayout.visibility = View.INVISIBLE
        requestedOrientation = if (mRootManifest?.appOrientation != null) {
            if (mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE))
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else {
                webViewActivityLayout.visibility = View.VISIBLE
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            webViewActivityLayout.visibility = View.VISIBLE
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Shows the layout after any configuration change, including the rotation that may follow
        // a landscape request made while it was hidden.
        val webViewActivityLayout = findViewById<LinearLayout>(R.id.layout_webview_activity)
        webViewActivityLayout.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        //init firebase instance
        firebaseAnalyticsInstance()

        //Firebase analytics
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        // Runs after setContentView so findViewById finds layout_webview_activity, and before
        // init.
        setOrientation()
        init()
    }

    override fun onResume() {
        hideSystemUI()
        super.onResume()
    }

    inner class WebViewController : WebViewClient() {
        /**
         * Always returns true, so a tapped link opens in the WebView only through the catch branch
         * below.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            try {
                if (url.contains(getString(R.string.facebook))) { //open in fb app
                    startActivity(getFacebookIntent(this@WebViewActivity))
                } else { //open in browser
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                url
                            )
                        )
                    )
                }
            } catch (e: ActivityNotFoundException) {
                // Loads the link in place only when no activity can handle the intent; other
                // exceptions are not caught here.
                view.loadUrl(url)
            }
            return true
        }
    }

    private fun getFacebookIntent(context: Context): Intent {
        // The web page URL is the fallback and stays unless the package named by fb_package_name
        // is installed and enabled.
        var facebookUrl = getString(R.string.fb_tla_page_url)
        try {
            if (AppUtility.isAppInstalled(context, getString(R.string.fb_package_name))) {
                val fbEnabled =
                    context.packageManager.getApplicationInfo(getString(R.string.fb_package_name), 0)
                        .enabled
                if (fbEnabled) {
                    val pInfo =
                        context.packageManager.getPackageInfo(getString(R.string.fb_package_name), 0)
                    // longVersionCode exists from API 28 (P); older versions only offer the int
                    // versionCode.
                    val facebookVersionCode: Long =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            pInfo.longVersionCode
                        } else {
                            @Suppress("DEPRECATION")
                            pInfo.versionCode.toLong()
                        }
                    //minimum version required to open facebook page in fb app
                    facebookUrl = if (facebookVersionCode >= 3002850) {
                        //open in FB app
                        "fb://facewebmodal/f?href=$facebookUrl"
                    } else {
                        "fb://page/" + getString(R.string.fb_tla_page_id)
                    }
                }
            }
        } catch (e: Exception) {
            // The new URL is assigned only as the last step, so a failure in any lookup leaves the
            // web URL and an intent is still returned.
            e.printStackTrace()
            Log.d("TAG_SocialURL", "Exception: $e")
        }
        Log.d("TAG_SocialURL", "FacebookURL: $facebookUrl")
        return Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))

    }
}
