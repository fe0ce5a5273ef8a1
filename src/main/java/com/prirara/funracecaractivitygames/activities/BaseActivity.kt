/*
 * Provides the common base screen for the app's activities: immersive full-screen display, font
 * scaling, banner and interstitial ads, a one-time in-app purchase, API callbacks and static
 * loaders for the JSON content files. Subclasses call checkForAds or one of its banner or
 * interstitial variants, and each of these reads purchase and login flags from SharedPrefManager
 * through isToShowLockScreenNdAdds before loading any ad. Billing starts in attachBaseContext and
 * is released in onDestroy. A purchase starts in onSingleClick after a parental lock check and
 * finishes in afterProductPurchased, which stores the purchased flag and notifies any registered
 * IItemPurchased listener. App ads are fetched through CallApi, routed back to onSuccess by
 * endpoint name, then filtered and cached in shared preferences for getAppAdItem.
 */
package com.prirara.funracecaractivitygames.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.helper.BackgroundSoundService
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.InterstitialAdHelper
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchModel
import com.prirara.funracecaractivitygames.models.AppAd
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleBlankCategory
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleContent
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.ParentModel
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.QuizQuestionModel
import com.prirara.funracecaractivitygames.models.ScreenModel
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.network.CallApi
import com.prirara.funracecaractivitygames.network.IResponse
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.GoogleAnalyticsTrackers
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile

import okhttp3.ResponseBody

/**
 * Implements the billing, single-dialog, API response and ad-click callbacks itself, so the
 * activity can pass itself wherever those interfaces are expected.
 */
open class BaseActivity : AppCompatActivity(),
    BillingProcessor.IBillingHandler,
    IDialogSingle,
    IResponse,
    IAdClickListener {
    /**
     * Created and initialized in attachBaseContext and released in onDestroy; null before
     * attachBaseContext runs.
     */
    var billingProcessor :BillingProcessor? = null
    /**
     * Set through setOnIItemPurchased; afterProductPurchased only notifies it and stops
     * interstitials when it is non-null.
     */
    var itemPurchased: IItemPurchased?=null
    /**
     * Filled by interstitialAds; it stays null until that runs, and checkInterstitialAds checks
     * for this before showing.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Assigned only by firebaseAnalyticsInstance; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var firebaseAnalytics : FirebaseAnalytics
    /**
     * Assigned only by getGoogleAnalyticsTracker, with the same lateinit rule as
     * firebaseAnalytics.
     */
    lateinit var tracker  : Tracker
    /**
     * Replaced on every getApiCaller call, so it always holds the caller that was created last.
     */
    private var apiCaller : CallApi? = null
    /**
     * Holds the icon file name chosen by the latest setMuteUnMuteImage call.
     */
    private var muteUnmute : String = ""
    /**
     * Once true, checkInterstitialAds never shows an interstitial; no code in this class sets it
     * back to false.
     */
    var stopInterstitialAd = false

    /**
     * Rebuilt by setAppAds from the server list, with this app's own package left out.
     */
    var mAppAds = ArrayList<AppAd>()

     /*-- App Ads & In App Purchase */

    private fun appAddRequest(){
       // The endpoint string passed below is the key onSuccess matches on to send the response
       // body to setAppAds.
       apiCaller  = getApiCaller(this)
       val call : retrofit2.Call<ResponseBody> = ApiClient.getApiAppAdsClient().appAds
       apiCaller?.callService(call,"appads-android.php")
    }

    fun getAppAds(){
        appAddRequest()
    }

    fun getAppAdItem(): AppAd {
        // Reads the list that setAppAds saved under "app_ads", so it is empty until one fetch has
        // succeeded.
        val appAds = SharedPrefManager.getInstance(this).getCollectionFromSharedPref("app_ads", AppAd::class.java)

        var item = AppAd()
        // With nothing cached, a default AppAd is returned; otherwise one entry is picked
        // uniformly, e.g. with 3 ads the index is 0, 1 or 2.
        if(!appAds.isNullOrEmpty()){
            item = appAds[appAds.indices.random()]
        }

        return item
    }

    fun consumeProduct(){
        // When billing is not yet initialized, it is initialized first and the configured product
        // is then consumed in either branch.
        if (!billingProcessor?.isInitialized!!){
            billingProcessor?.initialize()
            billingProcessor?.consumePurchase(Constants.getInAppProductID(packageName))
        }else{
            billingProcessor?.consumePurchase(Constants.getInAppProductID(packageName))
        }
    }

    fun fileDirectoryPath(): String {
        // The trailing slash lets callers append a file name directly.
        return filesDir.absolutePath + "/"
    }

    fun getGoogleAnalyticsTracker() : Tracker{
        // The !! throws if GoogleAnalyticsTrackers returns no app tracker.
        tracker =   GoogleAnalyticsTrackers.getInstance(this)
            .getTracker(GoogleAnalyticsTrackers.TrackerName.APP_TRACKER)!!
        return tracker
    }

    fun sendReferrerData(tracker: Tracker, screenName : String){
         tracker.setScreenName(screenName)
         // The referrer URL stored under "referrer_url" supplies the campaign parameters attached
         // to the screen-view hit sent for screenName.
         val referrerUrl =SharedPrefManager.getInstance(this).getStringByKey("referrer_url")
         tracker.send(HitBuilders.ScreenViewBuilder()
             .setCampaignParamsFromUrl(referrerUrl).build()
         )
    }

    fun firebaseAnalyticsInstance(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // attachBaseContext runs before onCreate, so crash collection and the billing processor
        // exist before any subclass setup code.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Passes null as the license key and this activity as the handler that receives the
        // IBillingHandler callbacks.
        billingProcessor = BillingProcessor(this, null, this)
        billingProcessor?.initialize()
    }

    fun BannerAds() {

        // Clears earlier banners so repeated calls do not stack ad views; the layout must contain
        // a FrameLayout with id banner or this call throws.
        findViewById<FrameLayout>(R.id.banner).removeAllViews()
        val mAdView = AdView(this)
        // With no banner ID configured for this package, the banner container is hidden rather
        // than filled.
        if (Constants.getAdMob(packageName).bannerID != null) {
            mAdView.setAdSize(AdSize.SMART_BANNER)
            mAdView.adUnitId = Constants.getAdMob(packageName).bannerID
            findViewById<FrameLayout>(R.id.banner).addView(mAdView)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
            // The listener only logs events; a failed load leaves an empty ad view in the
            // container.
            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d("AdMob", "Banner Ad loaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d("AdMob", "Banner Ad failed: $errorCode")
                }

                override fun onAdLeftApplication() {
                    Log.d("AdMob", "Banner Ad left app")
                }

                override fun onAdClosed() {

                }
            }

        } else {
            removeBanner()
        }
    }


    fun interstitialAds() {

            // Gets the interstitial from InterstitialAdHelper using the application context; no
            // load request is made here.
            mInterstitialAd = InterstitialAdHelper.getInstance(applicationContext)

            // Without an available interstitial ID the listener is removed; show still depends on
            // isLoaded in checkInterstitialAds.
            if (Constants.isInterstitialIdAvailabe()) {

                mInterstitialAd?.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        Log.d("AdMob", "Interstitial Ad loaded")
                    }

                    override fun onAdFailedToLoad(errorCode: Int) { Log.d("AdMob", "Interstitial Ad failed: $errorCode")
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdLeftApplication() {
                    }

                    override fun onAdClosed() {
                    }
                }
            } else {
                mInterstitialAd?.adListener = null
            }

    }
    fun removeBanner(){
        // The null check lets screens without a banner container call this; INVISIBLE keeps the
        // container's space in the layout.
        if (findViewById<FrameLayout>(R.id.banner)!=null){
            findViewById<FrameLayout>(R.id.banner).visibility = View.INVISIBLE
        }
    }
    fun checkForAds() {
        // Unlike checkForBannerAd and checkForInterstitialAd, this handles both ad types and also
        // blocks interstitials when ads are off.
        if (isToShowLockScreenNdAdds()) {
            BannerAds()
            interstitialAds()
        } else {
            removeBanner()
            stopInterstitialAd = true
        }
    }

    fun checkForBannerAd() {
        if (isToShowLockScreenNdAdds()) {
            BannerAds()
        } else {
            removeBanner()
        }
    }

    fun checkForInterstitialAd() {
        if (isToShowLockScreenNdAdds()) {
            interstitialAds()
        } else {
            stopInterstitialAd = true
        }
    }



    fun checkInterstitialAds(){
        // The range 0..10 is inclusive and holds 11 values, six of them even (0, 2, 4, 6, 8, 10),
        // so about 6 calls in 11 try to show an ad.
        val num = (0..10).random()
        if(num.rem(2) == 0){
            // Shows the ad only when one exists, has finished loading and interstitials have not
            // been stopped.
            if (mInterstitialAd != null && mInterstitialAd?.isLoaded!! && !stopInterstitialAd){
                mInterstitialAd?.show()
            }
        }
    }




    fun isToShowLockScreenNdAdds(): Boolean{
        val isItemPurchased = SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")
        val isFreeInstallerApp = SharedPrefManager.getInstance(this).getBooleanByKey("is_free_installer_app")
        val isSubscribedApp = SharedPrefManager.getInstance(this).getBooleanByKey("is_logged_in")
        // Ads show whenever nothing was purchased; after a purchase they show only for a free
        // installer app whose user is not logged in. For example purchased=true,
        // freeInstaller=true, loggedIn=false gives true, and purchased=true, freeInstaller=false
        // gives false.
        return !isItemPurchased || (isFreeInstallerApp && !isSubscribedApp)
    }

    fun isSubscribeApp():Boolean{
        // Reads "is_subscribe_app", a different key from the "is_logged_in" flag used above.
        return SharedPrefManager.getInstance(this).getBooleanByKey("is_subscribe_app")
    }

    fun isItemPurchased(): Boolean {
        return SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")
    }

    fun setOnIItemPurchased(iItemPurchased1: IItemPurchased) {
        this.itemPurchased = iItemPurchased1
    }

    fun setCategoryListMargin(marginTop: Int = 0, marginBottom: Int = 0, marginRight: Int = 0) {
        try {
            // The right margin is landscape_10 when ads are shown and landscape_20 otherwise; any
            // exception, such as a missing list_horizontal view, is printed and ignored.
            val screenRight = if (isToShowLockScreenNdAdds()) R.dimen.landscape_10 else R.dimen.landscape_20
            val landscapeHelper = LandscapeHelper(this)
            landscapeHelper.setViewMargin(
              findViewById(R.id.list_horizontal),
              marginTop,
              marginBottom,
              marginRight,
              screenRight
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from onCreate before super.onCreate, so the action bar and status bar are hidden
     * before content is shown.
     */
    private fun setFullScreenUI() {
        // hide actionbar and statusbar
        supportActionBar?.hide()

        hideStatusBar()

        hideSystemUI()
    }

    // This snippet hides the system bars.
    fun hideSystemUI() {
        // The immersive flags are applied only on KitKat and newer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
             window.decorView.systemUiVisibility = (
                    // Lay out the content as if the system bars were already hidden
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide the nav bar and status bar
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Bars shown by a swipe hide again by themselves
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )

         }

    }


    private fun hideStatusBar(){
        // The window-level FLAG_FULLSCREEN hides the status bar on every API level, alongside the
        // view flags set in hideSystemUI.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }


    fun setMuteUnMuteImage( muteUnMuteImageView: ImageView, manifest: Manifest){
        val sharedPref = SharedPrefManager.getInstance(this)
        // When background music is on, the unmute icon is shown, otherwise the mute icon; the
        // default file names are used when the manifest leaves an icon null.
        if (sharedPref.getBooleanByKey("is_background_music")){
            muteUnmute = manifest.globalUnmuteIcon?: "global-unmute-icon.png"
            GlideApp.with(this).load(AssetsHelper(this).fileDirectoryPath() +
            "Assets/" + muteUnmute ).into(muteUnMuteImageView)
        }else{
            muteUnmute = manifest.globalMuteIcon?: "global-mute-icon.png"
            GlideApp.with(this).load(AssetsHelper(this).fileDirectoryPath() +
                    "Assets/" + muteUnmute).into(muteUnMuteImageView)
        }

    }

    fun setBackgroundMusic(backgroundSound: String?) {
        // Nothing starts when the sound name is null or empty or when MusicUtility does not allow
        // music.
        if (backgroundSound != null && backgroundSound.isNotEmpty() && MusicUtility(this).isMusicAllowed) {
                BackgroundSoundService.startMe(this, backgroundSound)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        Log.d("TLA_LOG", "onConfigurationChanged() called")
        // Font scale and immersive mode are applied again after each configuration change.
        super.onConfigurationChanged(newConfig!!)
        setFontScale(newConfig)
        hideSystemUI()
    }

    private fun setFontScale(newConfig: Configuration) {
        Log.d("TLA_LOG", "setFontScale() called")
        // AppUtility adjusts a copy, so the Configuration passed in by the framework is left
        // unchanged.
        val configuration = Configuration(newConfig)
        AppUtility.adjustFontScale(this, configuration)
        Log.d("TLA_LOG", "Scaled density: ${this.resources.displayMetrics.scaledDensity}")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection opened in attachBaseContext.
        if (billingProcessor!= null && billingProcessor != null) {
            billingProcessor!!.release()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("TLA_LOG", "onCreate() called")
        // requestWindowFeature must be called before any content is set, so it runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setFullScreenUI()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Set Font Scale
        setFontScale(resources.configuration)

        // Bars are hidden again on every resume as well as on focus and configuration changes.
        hideSystemUI()

        // The App instance is notified of user interaction only after the assets have been copied.
        if (SharedPrefManager.getInstance(this).getBooleanByKey("is_assets_copied")) {
            (application as App).onUserInteracted()
        }


        val sharedPref = SharedPrefManager.getInstance(this)
        // One-shot flag: the lock dialog is shown once and the flag is then cleared. This activity
        // becomes its IDialogSingle, so its button leads to onSingleClick.
        if (sharedPref.getBooleanByKey("is_to_show_lock_dialog")) {
            val levelLockDialog = LevelLockDialog()
            levelLockDialog.iDialogSingle = this
            levelLockDialog.show(supportFragmentManager, "SubCategory Activity")
            SharedPrefManager.getInstance(this).setBooleanForKey("is_to_show_lock_dialog", false)
        }
    }

    override fun onPause() {
        // Reset Font Scale
        setFontScale(resources.configuration)
        // Music is stopped on every pause; a screen must call setBackgroundMusic again to restart
        // it.
        BackgroundSoundService.stopMe(this)
        super.onPause()

    }

    // exitText fills the placeholder of the default exit dialog message;
    // a non-empty dialogMessage is shown instead of that default message.
    fun showExitDialog(exitText: String, dialogMessage: String = ""){
        // If building the dialog throws, the activity still finishes.
        try {
            val title = getString(R.string.exit_dialoge_title)
            var message = dialogMessage
            if (message.isEmpty())
                message = getString(R.string.exit_dialoge_message, exitText)
            // Yes cancels the dialog, restores immersive mode and finishes; No only cancels the
            // dialog.
            showYesNoAlertDialog(title, message, {
                it.cancel()
                hideSystemUI()
                finish()
            })
        } catch (e: Exception) {
            e.printStackTrace()
            hideSystemUI()
            finish()
        }
    }

    fun showYesNoAlertDialog(title: String = "", msg: String, callback: (DialogInterface) -> Unit){
        // The dialog cannot be cancelled, so only its buttons dismiss it.
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, _ ->
                callback(dialog)
            })
            .setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, _ ->
                dialog.cancel()
            })
        val dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Both buttons call back to the caller, which must dismiss the dialog itself.
     */
    fun showYesNoAlertDialog(title: String = "", msg: String, callbackNo: (DialogInterface) -> Unit,
                             callbackYes: (DialogInterface) -> Unit){
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, _ ->
                callbackYes(dialog)
            })
            .setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { dialog, _ ->
                callbackNo(dialog)
            })
        val dialog = alertDialog.create()
        dialog.show()
    }


    /**
     * With a null callback, OK just cancels the dialog.
     */
    fun showSimpleAlertDialog(title: String, msg: String, callback: ((DialogInterface) -> Unit)?){
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, _ ->
                if (callback == null)
                    dialog.cancel()
                else
                    callback(dialog)
            })
        val dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * After the parental lock succeeds, an existing ownership record leads to a restore prompt;
     * otherwise the purchase flow starts and its result arrives in onProductPurchased.
     */
    override fun onSingleClick(dialogInterface: DialogInterface?) {
        MusicUtility(this).onSelection()
        ParentalLockDialog(this, object : IParentalLockSuccess {

            override fun onSuccess() {

                if (hasPreviouslyPurchased()){
                    // The restore path marks the item purchased and confirms it without charging
                    // again.
                    showYesNoAlertDialog(msg = getString(R.string.already_purchased_message),callback = {
                        it.cancel()
                        afterProductPurchased()
                        showSimpleAlertDialog(getString(R.string.you_are_all_set),getString(R.string.your_purchase_successful),null)
                    })
                }else
                    billingProcessor?.purchase( this@BaseActivity, Constants.getInAppProductID(packageName))
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    override fun onBillingInitialized() {
        Log.d("IAP","onBillingInitialized()")
    }

    override fun onPurchaseHistoryRestored() {
        Log.d("IAP","onPurchaseHistoryRestored()")
    }

    /**
     * productId and details are not checked, so any reported purchase marks the item as bought.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Log.d("IAP","onProductPurchased()")
        afterProductPurchased()
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
    }

    fun hasPreviouslyPurchased(): Boolean{
        // The && only looks up the transaction details after the owned purchases have been loaded;
        // this throws if billingProcessor is null.
        val hasPurchased:Boolean = billingProcessor!!.loadOwnedPurchasesFromGoogle() && billingProcessor!!.getPurchaseTransactionDetails(Constants.getInAppProductID(packageName)) != null
        Log.d("IAP","ProductId: ${Constants.getInAppProductID(packageName)}")
        Log.d("IAP","hasPreviouslyPurchased(): $hasPurchased")
        return hasPurchased
    }

    fun afterProductPurchased(){
        Log.d("IAP","afterProductPurchased()")
        // The flag is stored even with no listener set, so later isToShowLockScreenNdAdds calls
        // return false unless the user is a free installer who is not logged in.
        SharedPrefManager.getInstance(this).setBooleanForKey("is_item_purchased", true)
        if (itemPurchased != null) {
            stopInterstitialAd = true
            itemPurchased?.OnItemSuccessfullyPurchased()

        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars are hidden again when focus returns, for example after a dialog closes.
        hideSystemUI()
    }

    fun getApiCaller(context: Context, loadingMessage: String = getString(R.string.please_wait)): CallApi {
        // This activity is passed as the IResponse, so results come back to onSuccess, onError or
        // onFailed.
        apiCaller  =  CallApi(context,this)
        apiCaller?.LoadingMessage = loadingMessage
        return apiCaller as CallApi
    }

    override fun onSuccess(body: String?, endPoint: String?) {
        Log.d("ApiTAG","onSuccess() -> End point: [$endPoint] = $body")
        // Only the app-ads endpoint is handled here; other endpoints are just logged.
        when(endPoint){
            "appads-android.php" ->{
                setAppAds(body)
            }

        }
    }
    override fun onError(error: String?, endPoint: String?) {
        Log.e("ApiTAG","onError() -> End point: [$endPoint] = $error")
        // Only these two endpoints show a toast; an empty or null error shows the generic message.
        when(endPoint){
           "moduleVersion.json", "Account/AppUserLogin" ->{
                if (error.isNullOrEmpty())
                    AppUtility.showToast(this, getString(R.string.some_unknown_error))
                else
                    AppUtility.showToast(this, error)
            }
        }
    }
    override fun onFailed(e: Throwable?, endPoint: String?) {
        Log.e("ApiTAG","onFailed() -> End point: [$endPoint] = ${e?.message}")
    }

    override fun onAdClick(url: String) {
        MusicUtility(this).onSelection()
        // An ad link opens only after the parental lock succeeds.
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                AppUtility.openIntent(this@BaseActivity,url)
            }

        }).show(supportFragmentManager, "Parental Lock")
    }

    private fun setAppAds(body: String?) {

            // The TypeToken carries the AppAd element type, which a plain ArrayList class cannot
            // express for Gson.
            val parameterizedType = TypeToken.getParameterized(ArrayList::class.java, AppAd::class.java).type
            val list : ArrayList<AppAd>? = Gson().fromJson(body,parameterizedType)

        // A null or empty result leaves mAppAds and the cache unchanged. Otherwise both are
        // replaced, without entries whose bundleId equals this package; e.g. 4 ads with one for
        // this app saves 3.
        if (!list.isNullOrEmpty()){
            mAppAds.clear()
            for (item in list){
                if (!item.bundleId.equals(this.packageName)){
                    Log.d("AppAds","Bundle Id: ${item.bundleId}")
                    mAppAds.add(item)
                }
            }
            SharedPrefManager.getInstance(this).saveCollectionTOSharedPref(mAppAds,"app_ads")
        }

    }

    fun openMainActivity(clearStack:Boolean = false){
        // manifest.json is read again on every call.
        val manifest = rootManifest(this) // Get manifest.json data
        // A landscape orientation opens MainActivityLand; any other value, including null, opens
        // MainActivity.
        val intent = if(manifest.appOrientation!=null&&manifest.appOrientation==AppOrientation.LANDSCAPE) Intent(this,
            MainActivityLand::class.java) else Intent(this,MainActivity::class.java)

        if (clearStack){
            // With clearStack the new task replaces the whole back stack; otherwise only the
            // current activity is finished before the start.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }else{
            finish()
        }

        startActivity(intent)
    }

    fun openParentSection(){
        MusicUtility(this).onSelection()
        // The parent section opens only after the parental lock succeeds.
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                startActivity(Intent(this@BaseActivity, ParentSectionActivity::class.java))
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    fun setParentSectionImage(iv: ImageView){
        iv.setImageFromFile("icon-parent.png" , true)
    }
    /**
     * Each loader resolves its file against AssetsHelper's directory and parses it with
     * AppUtility.readJson or readJsonList; path arguments are relative to that directory.
     */
    companion object {
          fun rootManifest(context: Context): Manifest {
              return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + "manifest.json", Manifest::class.java)
          }

          fun userManifest(context: Context): UserModel {
              return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + "user.json", UserModel::class.java)
          }
        fun parentModel(context: Context): ParentModel {
            return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + "/parent.json", ParentModel::class.java)
        }
          fun blankQuestions(path: String, context: Context): FillInTheBlankModel {
              return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + path, FillInTheBlankModel::class.java)
          }
          fun quizCategories(path: String, context: Context): List<QuizCategory> {
              return AppUtility.readJsonList(AssetsHelper(context).fileDirectoryPath() + path, QuizCategory::class.java)
          }

          fun moduleQuizCategory(path: String,moduleId: String, context: Context): List<ModuleQuizCategory> {
              // Builds "Module/<path>/<moduleId>.json", e.g. path "Quiz" and moduleId "3" give
              // "Module/Quiz/3.json".
              return AppUtility.readJsonList(
                  AssetsHelper(context).fileDirectoryPath() + "Module/"+"$path/$moduleId"+".json" ,
                  ModuleQuizCategory::class.java
              )
          }
          fun moduleCategory(path: String,moduleId: String, context: Context): ModuleCategory {
              return AppUtility.readJson(
                  AssetsHelper(context).fileDirectoryPath() + "Module/"+"$path/$moduleId"+".json" ,
                  ModuleCategory::class.java
              )
          }
          fun moduleBlank(path: String, context: Context): ModuleBlankCategory {
              return AppUtility.readJson(
                  AssetsHelper(context).fileDirectoryPath() + path, ModuleBlankCategory::class.java)
          }

          fun moduleContent(path: String, context: Context): ModuleContent {
              return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + path, ModuleContent::class.java)
          }

          fun moduleManifest(path: String, context: Context): ModuleManifest {
              // Reads "Module/<path>/manifest.json" inside the module folder.
              return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + "Module/" + "$path/manifest"+".json" , ModuleManifest::class.java)
          }

          fun activityMatch(path: String, context: Context): ActivityMatchModel {
              return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + path, ActivityMatchModel::class.java)
          }
          fun quizQustionsAnswers(path: String?, context: Context): ArrayList<QuizQuestionModel> {
              return AppUtility.readJsonList(AssetsHelper(context).fileDirectoryPath() + path, QuizQuestionModel::class.java)
          }
          fun resultScreen(context: Context): ScreenModel {
              return AppUtility.readJson(AssetsHelper(context).fileDirectoryPath() + "/screen.json", ScreenModel::class.java)
          }
    }
}
