/*
 * Shows a login screen that checks the entered email and password, sends them to the server and
 * handles the reply. onCreate loads the layout, records the screen for analytics, applies the
 * orientation from the root manifest, then wires the listeners in init. Tapping login runs
 * isValid, which fills mEmail and mPass; loginRequest reads those fields, so validation must run
 * first. The server reply comes back through onSuccess, which passes the login endpoint's body to
 * setLogin. setLogin parses the JSON, shows a dialog and, on success, stores the logged-in flags.
 */
package com.prirara.funracecaractivitygames.activities.parent

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.App
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.WebViewActivity
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.ErrorTextWatcher
import com.prirara.funracecaractivitygames.helper.Validator
import com.prirara.funracecaractivitygames.models.LoginModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.ResponseBody

import retrofit2.Call

class LoginActivity : BaseActivity() {

    /**
     * Loaded in setOrientation; its appOrientation decides between landscape and portrait.
     */
    var mRootManifest: Manifest? = null
    /**
     * Set only by isValid, as trimmed text, and then read by loginRequest when it builds the call.
     */
    var mEmail = ""
    var mPass = ""

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Reveals the layout that setOrientation hides while a switch to landscape is still
        // pending.
        layout_login_activity.visibility = View.VISIBLE
    }

    private fun init() {
        // The listeners below report each click or focus change on the fields to
        // App.onUserInteracted.
        AppUtility.setUpTouchUI(layout_login_activity, this)

        val emailErrorTextWatcher =
            ErrorTextWatcher(this, tvEmailErrorView)
        etEmail.addTextChangedListener(emailErrorTextWatcher)

        val passErrorTextWatcher =
            ErrorTextWatcher(this, tvPasswordErrorView)
        etPassword.addTextChangedListener(passErrorTextWatcher)

        etEmail.setOnClickListener {
            (application as App).onUserInteracted()
        }

        etPassword.setOnClickListener {
            (application as App).onUserInteracted()
        }

        etEmail.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            (application as App).onUserInteracted()
        }
        etPassword.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            (application as App).onUserInteracted()
        }

        // Plays the selection sound and drops the last analytics entry before going back.
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }

        btnLogin.setOnClickListener {
            // isValid shows its own error, so a failed check only stops the request here.
            if (isValid()) loginRequest() else return@setOnClickListener
        }

        val forgotPasswordContent = getString(R.string.forgot_your_password)

        AppUtility.createHyperLink(this,
                forgotPasswordContent,
                tvForgotPassword
        ) {
            // The forgot-password text becomes a link that opens this page in WebViewActivity.
            WebViewActivity.navigateToMe(this, "https://accounts.studio.example/login")
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its message under its own
     * field. For example, an empty email and an empty password report only the email error. The
     * password is checked only for being empty.
     */
    private fun isValid(): Boolean {
        mEmail = etEmail.text.toString().trim()
        mPass = etPassword.text.toString().trim()

        when {
            mEmail.isEmpty() -> {
                Validator.showError(
                        etEmail,
                        getString(R.string.error_email_required),
                        tvEmailErrorView
                )
                return false
            }

            !Validator.isEmailValid(mEmail) -> {
                Validator.showError(
                        etEmail,
                        getString(R.string.error_email_invalid),
                        tvEmailErrorView
                )
                return false
            }
            mPass.isEmpty() -> {
                Validator.showError(
                        etPassword,
                        getString(R.string.error_pass_required),
                        tvPasswordErrorView
                )
                return false
            }
        }

        return true
    }

    private fun loginRequest() {
        // The platform string and the package identifier are sent with every login, whatever
        // account is used.
        val calling: Call<ResponseBody> = ApiClient.getApiClient().loginUser(
                mEmail,
                mPass,
                "android",
                "com.example.paid.kindergartenactivities"
        )
        val apiCaller = getApiCaller(this@LoginActivity, "Logging in...")
        // This endpoint name must match the case in onSuccess, or the reply is ignored.
        apiCaller.callService(calling, "Account/AppUserLogin")
    }

    private fun setLogin(string: String?) {
        // A null body, or JSON that parses to null, ends here with no dialog.
        string?.let {
            val loginModel = Gson().fromJson<LoginModel>(it, LoginModel::class.java)
            loginModel?.let { res ->
                if (res.isSuccess != null && res.isSuccess!!) {
                    // On success the account must first be verified and then be paid; the first
                    // check that fails shows its error and stops.
                    if (!res.isVerified!!) {
                        showSimpleAlertDialog(
                                getString(R.string.error),
                                getString(R.string.email_not_verified),
                                null
                        )
                        return
                    }
                    if (!res.isPaid!!) {
                        showSimpleAlertDialog(
                                getString(R.string.error),
                                getString(R.string.account_not_paid),
                                null
                        )
                        return
                    }
                    // Flags are stored only when applicationUserId is above zero. A paid reply
                    // with an id of 0 returns silently.
                    if (res.isPaid!! && res.applicationUserId!! > 0) {
                        SharedPrefManager.getInstance(this).setBooleanForKey(
                                "is_logged_in",
                                true
                        )
                        SharedPrefManager.getInstance(this).setBooleanForKey(
                                "is_item_purchased",
                                true
                        )

                        // Main is opened only after the user confirms the success dialog.
                        val positiveCallback: (DialogInterface) -> Unit = { dialog ->
                            dialog.cancel()
                            openMainActivity(true)
                        }
                        showSimpleAlertDialog(
                                getString(R.string.success),
                                getString(R.string.login_successful),
                                positiveCallback
                        )

                        return
                    } else {
                        return
                    }
                } else {
                    // A failed reply shows the server's error text, but only if it is present and
                    // not empty; otherwise the user sees nothing.
                    res.error?.let {
                        if (it.isNotEmpty())
                            showSimpleAlertDialog(getString(R.string.error), res.error!!, null)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // This creates firebaseAnalytics, which screenTracking needs on the next line.
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        setOrientation()
        // init comes after setContentView because it uses the synthetic view references from the
        // layout.
        init()
    }

    // The layout stays hidden while the requested orientation is still being applied.
    private fun setOrientation() {
        // If the device is already in landscape and the manifest asks for landscape, the layout is
        // shown at once. Otherwise the layout is hidden. A landscape manifest then requests
        // landscape and leaves the layout hidden until onConfigurationChanged. Any other value, or
        // none, requests portrait and shows the layout. The comparison is case-sensitive.
        mRootManifest = rootManifest(this)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRootManifest?.appOrientation != null) {
                if (mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE, ignoreCase = false)) {
                    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    layout_login_activity.visibility = View.VISIBLE
                    return
                }
            }
        }
        layout_login_activity.visibility = View.INVISIBLE
        if (mRootManifest?.appOrientation != null) {
            if (mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE, ignoreCase = false)) {
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                layout_login_activity.visibility = View.VISIBLE
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            layout_login_activity.visibility = View.VISIBLE
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the system bars are hidden again after returning from
        // another screen.
        hideSystemUI()
    }

    override fun onSuccess(body: String?, endPoint: String?) {
        // Replies from any other endpoint are ignored.
        when (endPoint) {
            "Account/AppUserLogin" -> setLogin(body)
        }
    }
}
