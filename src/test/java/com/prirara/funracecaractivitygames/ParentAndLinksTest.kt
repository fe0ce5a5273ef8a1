/*
 * Robolectric tests of the more-apps web view and the parent section's buttons.
 * parentSectionIntent taps home's parent icon, passes the lock through HomeSupport.unlock and
 * returns the intent, which each test then starts itself. press taps a button and returns the next
 * started intent, waiting up to 3 s. Rating, feedback and the purchased layout are steered by
 * marking the review service unbindable, registering a mail app in the shadow package manager, and
 * setting the purchase flag and the installer package.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.*
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import com.prirara.funracecaractivitygames.activities.*
import com.prirara.funracecaractivitygames.activities.parent.*
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The parent section (behind the parental lock) and the links it and home open. */
@RunWith(RobolectricTestRunner::class)
class ParentAndLinksTest {
    private val app get() = AppDriver.app
    private val pkg get() = app.packageName

    /** Home → parent icon → parental lock → the intent of the parent section. */
    private fun parentSectionIntent(): Intent {
        val home = HomeSupport.home<MainActivity>()
        home.findViewById<View>(R.id.parentSectionIv).performClick()
        AppDriver.idle()
        HomeSupport.unlock(home)
        return shadowOf(home).nextStartedActivity
    }

    private fun press(a: Activity, id: Int): Intent? {
        a.findViewById<Button>(id).performClick()
        // Returns null when nothing starts within 3 s.
        AppDriver.idleUntil(3000) { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    private fun webUrl(i: Intent?): String? {
        // Every in-app link must target WebViewActivity; the URL travels in the "arg_webview_url"
        // extra.
        assertEquals(WebViewActivity::class.java.name, i!!.component!!.className)
        return i.getStringExtra("arg_webview_url")
    }

    @Test
    fun moreApps_opensTheCatalogInTheWebView_linksLeaveIt_andCancelReturns() {
        val home = HomeSupport.home<MainActivity>()
        home.findViewById<View>(R.id.moreAppsIv).performClick()
        AppDriver.idle()
        HomeSupport.unlock(home)
        val web = AppDriver.follow<WebViewActivity>(home)
        // The WebView is added as the container's first child rather than declared in the layout.
        val view = web.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as WebView
        assertEquals("https://catalog.example/listing-android.html", shadowOf(view).lastLoadedUrl)
        assertEquals(app.getString(R.string.back), web.findViewById<TextView>(R.id.tvCancel).text)

        // Returning true means the WebView does not load the link itself; the screen instead
        // starts an ACTION_VIEW intent for it.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "https://catalog.example/app-1"))
        val out = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://catalog.example/app-1", out.action to out.dataString)

        web.findViewById<TextView>(R.id.tvCancel).performClick()
        // The cancel label reads "back", and tapping it finishes the screen.
        assertTrue(web.isFinishing)
    }

    @Test
    fun parentSection_startsLoginRateShareFeedbackViewAllAndFollowUs() {
        val ps = AppDriver.start<ParentSectionActivity>(parentSectionIntent())
        // Before any purchase the first button reads Login and opens LoginActivity.
        assertEquals(app.getString(R.string.login), ps.findViewById<Button>(R.id.btnLogin).text)
        assertEquals(LoginActivity::class.java.name, press(ps, R.id.btnLogin)!!.component!!.className)

        val share = press(ps, R.id.btnShare)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=$pkg", share.getStringExtra(Intent.EXTRA_TEXT))

        // Without the store's in-app review service, rating falls back to the store page.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
        assertEquals("market://details?id=$pkg", press(ps, R.id.btnRateUs)!!.dataString)
        AppDriver.idle(500)
        assertNull(shadowOf(ps).nextStartedActivity) // once only
        assertEquals("https://www.examplestudio.example/apps-bundles/apps-listing-android.html", webUrl(press(ps, R.id.btnViewAll)))
        assertEquals("https://linktr.ee/examplestudio", webUrl(press(ps, R.id.btnFollowUs)))

        fun confirmFeedback(): Intent? {
            ps.findViewById<Button>(R.id.btnFeedback).performClick()
            AppDriver.idle()
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(R.string.issues_and_feedback_message), shadowOf(ask).message)
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppDriver.idle()
            return shadowOf(ps).nextStartedActivity
        }
        assertNull(confirmFeedback()) // no e-mail app: it says so
        assertEquals(app.getString(R.string.email_app_not_installed), ShadowToast.getTextOfLatestToast())
        // Registering an activity for ACTION_SENDTO with a mailto URI makes an e-mail app
        // resolvable, so the second confirmation starts the mail intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Mail" } })
        val mail = confirmFeedback()!!
        assertEquals(Intent.ACTION_SENDTO to "mailto:", mail.action to mail.dataString)
        assertEquals(listOf(app.getString(R.string.support_email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The subject carries the package name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains(pkg))
    }

    @Test
    fun parentSection_onceBought_offersViewAllInPlaceOfLogin_orTheWebsiteFromTheSamsungStore() {
        // Taken before the purchase flag is set; the same intent starts the section twice below.
        val intent = parentSectionIntent()
        // A purchase, recorded as the app records one (BaseActivity.afterProductPurchased).
        SharedPrefManager.getInstance(app).setBooleanForKey("is_item_purchased", true)
        var ps = AppDriver.start<ParentSectionActivity>(intent)
        // Once bought, View All is hidden and the Login button takes over its link.
        assertEquals(View.GONE, ps.findViewById<Button>(R.id.btnViewAll).visibility)
        assertEquals(app.getString(R.string.view_all_apps), ps.findViewById<Button>(R.id.btnLogin).text)
        assertEquals("https://www.examplestudio.example/apps-bundles/apps-listing-android.html", webUrl(press(ps, R.id.btnLogin)))

        // With another store's package as installer, the same button is relabelled and opens the
        // website in an ACTION_VIEW intent.
        @Suppress("DEPRECATION") app.packageManager.setInstallerPackageName(pkg, "com.sec.android.app.samsungapps")
        ps = AppDriver.start(intent)
        assertEquals(app.getString(R.string.visit_website), ps.findViewById<Button>(R.id.btnLogin).text)
        val site = press(ps, R.id.btnLogin)!!
        assertEquals(Intent.ACTION_VIEW to "https://www.examplestudio.example/", site.action to site.dataString)
    }
}
