/*
 * Shows the parent-facing screen. onCreate records a screen-tracking event and chooses the
 * orientation from the root manifest. Each onResume hides the system UI and reruns init, which
 * loads the backgrounds and font from files and wires each button to a private action. Each button
 * action plays a selection sound before it navigates, shares, asks for feedback or starts a
 * review. The login button's role depends on whether the app is paid or an item is purchased.
 * Rating uses the Play in-app review flow and falls back to the store page when that is not
 * available or does not succeed.
 */
package com.prirara.funracecaractivitygames.activities.parent

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.WebViewActivity
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.Styles
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile

class ParentSectionActivity : BaseActivity() {

    /**
     * Filled by setOrientation from rootManifest(this) and read only there to decide whether the
     * screen must be landscape.
     */
    var mRootManifest: Manifest? = null
    /**
     * Holds the ReviewInfo from the latest successful requestReviewFlow; launchReviewFlow needs
     * it.
     */
    private var reviewInfo: ReviewInfo? = null
    val LOG_TAG = "InAppReviewTAG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_section)

        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        setOrientation()

    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
        // init runs on every resume, so backgrounds, listeners and the preference-driven button
        // states are reapplied each time the user returns, for example after a purchase or a
        // review.
        init()
    }

    private fun init() {
        val backIv = findViewById<ImageView>(R.id.backIv)
        backIv.setImageFromFile("${fileDirectoryPath()}Assets/back_btn.png")
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }

        // background file
        val layoutBg = findViewById<LinearLayout>(R.id.layout_bg)
        // Safe calls let the setup continue if the layout lacks one of these ids.
        layoutBg?.setBackgroundFromFile("background_bg.png", true)


        // buttons background
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        btnLogin?.setBackgroundFromFile("btn_1.png", true)

        val btnRateUs = findViewById<Button>(R.id.btnRateUs)
        btnRateUs?.setBackgroundFromFile("btn_1.png", true)

        val btnShare = findViewById<Button>(R.id.btnShare)
        btnShare?.setBackgroundFromFile("btn_1.png", true)


        val btnFeedback = findViewById<Button>(R.id.btnFeedback)
        btnFeedback?.setBackgroundFromFile("btn_1.png", true)

        val btnViewAll = findViewById<Button>(R.id.btnViewAll)
        btnViewAll?.setBackgroundFromFile("btn_1.png", true)

        val btnFollowUs = findViewById<Button>(R.id.btnFollowUs)
        btnFollowUs?.setBackgroundFromFile("btn_1.png", true)

        val styles = Styles()
        val tf = styles.fontStyle("Raleway-Bold", this)
        if (tf != null) {
            findViewById<TextView>(R.id.tvHeaderTitle)?.typeface = tf
            findViewById<Button>(R.id.btnLogin)?.typeface = tf
            findViewById<Button>(R.id.btnRateUs)?.typeface = tf
            findViewById<Button>(R.id.btnShare)?.typeface = tf
            findViewById<Button>(R.id.btnFeedback)?.typeface = tf
            findViewById<Button>(R.id.btnViewAll)?.typeface = tf
            findViewById<Button>(R.id.btnFollowUs)?.typeface = tf
        }
        // Paid or purchased users do not need the apps listing or login, so View All is hidden and
        // the login button is reused. Samsung store builds get a website link instead of the apps
        // listing.
        if (SharedPrefManager.getInstance(this).getBooleanByKey("is_paid_app")
            || isItemPurchased()
        ) {
            btnViewAll?.visibility = View.GONE
            btnLogin?.apply {
                if (!Constants.isSamsungStoreApp(this@ParentSectionActivity)) {
                    text = getString(R.string.view_all_apps)
                    setOnClickListener {
                        viewAll()
                    }
                } else {
                    text = getString(R.string.visit_website)
                    setOnClickListener {
                        visitWebsite()
                    }
                }
            }
        } else {
            btnLogin?.apply {
                text = getString(R.string.login)
                setOnClickListener {
                    login()
                }
            }
        }
        // Must run after btnViewAll's visibility is decided above, because the spacer choice
        // depends on it.
        checkViewAllFollowUsButtonsSpacing()

        val isInAppReviewed = SharedPrefManager.getInstance(this)
            .getBooleanByKey("is_in_app_reviewed")
        btnRateUs?.apply {
            isEnabled = !isInAppReviewed
            // A reviewed state gives isEnabled false and alpha 0.5, greying the button. Otherwise
            // it stays fully opaque.
            alpha = if (isEnabled) 1.0f else 0.5f
            text = getString(if (isInAppReviewed) R.string.rated else R.string.rate_us)
            setOnClickListener {
                rateUs()
            }
        }

        btnShare?.setOnClickListener {
            share()
        }

        btnFeedback?.setOnClickListener {
            feedback()
        }

        btnViewAll?.setOnClickListener {
            viewAll()
        }

        btnFollowUs?.setOnClickListener {
            followUs()
        }
    }

    private fun share() {
        MusicUtility(this).onSelection()
        // The store link is formatted with this app's packageName, so every build shares its own
        // listing.
        val link = getString(R.string.google_play_store_url, packageName)
        AppUtility().shareUtility(this, link)
    }

    private fun visitWebsite() {
        MusicUtility(this).onSelection()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.examplestudio.example/")))
    }

    private fun login() {
        MusicUtility(this).onSelection()
        val loginIntent = Intent(this, LoginActivity::class.java)
        startActivity(loginIntent)
    }

    private fun rateUs() {
        MusicUtility(this).onSelection()
        when {
            // Below Lollipop only the store fallback is used. From Lollipop on the in-app review
            // flow is tried first.
            android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP -> {
                openAppInStore()
            }
            else -> {
                showInAppReview()
            }
        }
    }

    private fun followUs() {
        MusicUtility(this).onSelection()
        WebViewActivity.navigateToMe(
            this,
            "https://linktr.ee/examplestudio",
            getString(R.string.back)
        )
    }

    private fun feedback() {
        MusicUtility(this).onSelection()
        val title = getString(R.string.issues_and_feedback_title)
        val message = getString(R.string.issues_and_feedback_message)

        // The lambda receives the dialog and runs only for the confirming choice; it cancels the
        // dialog before opening the email composer.
        showYesNoAlertDialog(title, message) {
            it.cancel()
            email()
        }
    }

    private fun email() {
        val appName = getString(R.string.app_name) + " (" + packageName + ")"
        // The manufacturer's first letter is upper-cased, so MANUFACTURER "xyz", MODEL "M1",
        // RELEASE "13" and SDK 33 give "Xyz – M1 (Android 13, API Level 33)".
        val deviceModel = Character.toUpperCase(Build.MANUFACTURER[0]) + Build.MANUFACTURER.substring(1) + " – " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", API Level " + Build.VERSION.SDK_INT + ")"
        val to = arrayOf(getString(R.string.support_email))
        val subject = "Issue/Feedback – $appName"
        // The template takes the app name, a fixed version text and the device line in that order.
        val body = getString(R.string.feedback_email_template, appName, "1.7 (9)", deviceModel)
        AppUtility.composeEmail(this, to, subject, body)
    }

    private fun viewAll() {
        MusicUtility(this).onSelection()
        WebViewActivity.navigateToMe(
            this, "https://www.examplestudio.example/apps-bundles/apps-listing-android.html",
            getString(R.string.back)
        )
    }

    private fun openAppInStore() {
        // falls back to the web store page when no market app can handle the link
        try {
            // The market URL is tried first because it opens the installed store app directly.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_market_url, packageName))))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_store_url, packageName))))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish is called after the default back handling so the activity is closed whatever the
        // base class does.
        finish()
    }

    private fun checkViewAllFollowUsButtonsSpacing(){
        val viewAll = this.findViewById<Button?>(R.id.btnViewAll)
        // Exactly one of the two spacers is shown. A missing btnViewAll counts as not GONE, so the
        // View All spacer is shown in that case.
        if (viewAll?.visibility != View.GONE) {
            findViewById<Space>(R.id.spaceViewAll)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<Space>(R.id.spaceFollowUs)?.apply {
                visibility = View.GONE
            }
        }else{
            findViewById<Space>(R.id.spaceViewAll)?.apply {
                visibility = View.GONE
            }
            findViewById<Space>(R.id.spaceFollowUs)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * gets correct orientation
     */
    private fun setOrientation() {

        // Read on each onCreate, so a recreated activity picks up the current manifest.
        mRootManifest = rootManifest(this)

        // The content is shown at once only when the device is already landscape and the manifest
        // asks for landscape, so no orientation switch is needed.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            && mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                AppOrientation.LANDSCAPE,
                ignoreCase = false
            )
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            val rootLayout = findViewById<LinearLayout>(R.id.layout_parent_section_activity)
            rootLayout.visibility = View.VISIBLE
        } else {
            val rootLayout = findViewById<LinearLayout>(R.id.layout_parent_section_activity)
            // The layout is hidden while a rotation may be pending. onConfigurationChanged shows
            // it again once the new orientation arrives, which avoids a flash of the wrong layout.
            rootLayout.visibility = View.INVISIBLE
            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                    AppOrientation.LANDSCAPE,
                    ignoreCase = false
                )
            ) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                rootLayout.visibility = View.VISIBLE
                // Without a landscape request the screen is portrait and shown at once, since
                // there is nothing to wait for.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val rootLayout = findViewById<LinearLayout>(R.id.layout_parent_section_activity)
        // Any configuration change, such as the rotation requested in setOrientation, makes the
        // root layout visible again.
        rootLayout.visibility = View.VISIBLE
    }

    private fun showInAppReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                reviewInfo = task.result
                // launchReviewFlow needs a non-null ReviewInfo, so a null result does nothing: no
                // review and no store fallback.
                if (reviewInfo != null) {
                    val flow =
                        manager.launchReviewFlow(this@ParentSectionActivity, reviewInfo!!)
                    flow.addOnCompleteListener {
                        // An unsuccessful launch ends quietly here. Only the failure listener
                        // below reports it and opens the store.
                        if (!it.isSuccessful) return@addOnCompleteListener
                        Log.d(LOG_TAG, "In-app review finished!")
                        AppUtility.showToast(this, "In-app review finished!")
                    }.addOnFailureListener { e ->
                        failureActionForInAppReview("In-app review failed, reason: $e")
                    }
                }
            } else {
                // A completed but unsuccessful request opens the store page through the default
                // openStore value.
                failureActionForInAppReview(
                    "In-app review request could not be successful, " +
                            "reason: ${task.exception}"
                )
            }
        }.addOnFailureListener { e ->
            // The complete listener above already opened the store for this failure
            failureActionForInAppReview("In-app review request failed, reason: $e", openStore = false)
        }
    }

    /**
     * Logs the reason under LOG_TAG. openStore defaults to true, so most callers fall back to the
     * store page, while the request's failure listener passes false to avoid opening it a second
     * time.
     */
    private fun failureActionForInAppReview(logMsg: String, openStore: Boolean = true) {
        Log.d(LOG_TAG, logMsg)
        if (openStore) openAppInStore()
    }
}
