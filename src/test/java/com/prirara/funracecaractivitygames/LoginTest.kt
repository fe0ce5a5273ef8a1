/*
 * Robolectric tests of the login screen against a local sign-in server. openLogin launches the app
 * and routes Retrofit callbacks to the main looper. It then starts the parent section and taps its
 * Login button. One test is refused as an unpaid account, then signs in once the server reports
 * the account as paid, checking dialog texts and the shared-preference flags. The other submits
 * bad fields and proves no request or dialog follows.
 */
package com.prirara.funracecaractivitygames

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.prirara.funracecaractivitygames.activities.MainActivity
import com.prirara.funracecaractivitygames.activities.parent.LoginActivity
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import fi.iki.elonen.NanoHTTPD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val requests = AtomicInteger()
    /**
     * Counts every request before the server answers it, so a test can prove nothing was sent.
     */
    private val server = object : standin.SignInServer(18090) {
        override fun serve(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
            requests.incrementAndGet()
            return super.serve(session)
        }
    }
    private val prefs get() = SharedPrefManager.getInstance(AppDriver.app)

    /** Home's parent button leads (after the parental lock) to the parent section; its Login button opens the login. */
    private fun openLogin(): LoginActivity {
        AppDriver.launch()
        // Must run after launch. It makes the login replies arrive on the main looper the test
        // drives.
        ModuleScreens.retrofitCallbacksOnMainThread()
        // The parent section is started directly from an intent, without going through home or the
        // parental lock.
        val parent = AppDriver.start<ParentSectionActivity>(Intent(AppDriver.app, ParentSectionActivity::class.java))
        parent.findViewById<Button>(R.id.btnLogin).performClick()
        return AppDriver.follow(parent)
    }

    private fun LoginActivity.submit(email: String, password: String) {
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<View>(R.id.btnLogin).performClick()
    }

    private fun answer(): AlertDialog {
        // ProgressDialog is an AlertDialog, so it is excluded; otherwise the spinner would be
        // taken for the answer.
        assertTrue(AppDriver.idleUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog && it.isShowing } })
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun loginIsRefusedForAnUnpaidAccount_thenSignsInAPaidOneAndOpensHome() {
        val login = openLogin()
        // Started only once the login screen is open. The finally block stops it even when an
        // assertion fails.
        server.start()
        try {
            login.submit("driver@example.com", "secret")
            val refused = answer()
            assertEquals(login.getString(R.string.account_not_paid), shadowOf(refused).message.toString())
            // A refusal must set neither the logged-in flag nor the purchase flag.
            assertFalse(prefs.getBooleanByKey("is_logged_in") || prefs.getBooleanByKey("is_item_purchased"))
            refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            // The same credentials are sent again; only the server's paid state has changed.
            server.setPaid(true)
            login.submit("driver@example.com", "secret")
            val ok = answer()
            assertEquals(login.getString(R.string.login_successful), shadowOf(ok).message.toString())
            assertTrue(prefs.getBooleanByKey("is_logged_in") && prefs.getBooleanByKey("is_item_purchased"))
            ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppDriver.idle()
            // Confirming the success dialog starts MainActivity.
            assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        } finally {
            server.stop()
        }
    }

    @Test
    fun fieldChecksShowTheirErrorAndSendNothing() {
        val login = openLogin()
        server.start()
        // Remembered before any submit, so the final assertSame proves no dialog, not even a
        // progress one, opened.
        val before = ShadowDialog.getLatestDialog()
        try {
            val emailError = login.findViewById<TextView>(R.id.tvEmailErrorView)
            val passError = login.findViewById<TextView>(R.id.tvPasswordErrorView)
            // Each row gives email, password, the error view expected to show, and its message.
            // "driver@" has no domain, and a password of spaces counts as missing.
            for ((email, pass, shown, text) in listOf(
                listOf("", "secret", emailError, R.string.error_email_required),
                listOf("driver@", "secret", emailError, R.string.error_email_invalid),
                listOf("driver@example.com", "   ", passError, R.string.error_pass_required)
            )) {
                login.submit(email as String, pass as String)
                assertEquals(View.VISIBLE, (shown as TextView).visibility)
                assertEquals(login.getString(text as Int), shown.text.toString())
            }
            // Leaves time for any stray request to arrive before the count is checked.
            AppDriver.idle(500)
            assertEquals(0, requests.get())
            assertSame(before, ShadowDialog.getLatestDialog())
        } finally {
            server.stop()
        }
    }
}
