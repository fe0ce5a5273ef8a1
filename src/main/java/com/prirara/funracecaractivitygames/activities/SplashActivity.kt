/*
 * Runs the launch screen: it decides whether the app's bundled asset zip or a Play expansion file
 * must be fetched, checked and extracted first, then shows a timed splash and opens the main
 * screen. For expansion apps, onCreate does one of three things. It starts the downloader service
 * and drives the progress dashboard from its callbacks, or it verifies an already delivered file
 * once, or it moves straight on when a stored flag says verification passed. A completed download
 * is CRC-checked in an AsyncTask, and that task's button then leads to startApp. startApp writes
 * pricing and referrer flags to shared preferences, sets zipName and calls init, which either
 * unzips the bundled assets off the main thread or navigates directly when the zip or its .txt
 * marker already exists.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.PendingIntent
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.vending.expansion.zipfile.ZipResourceFile
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.IDownloaderService
import com.google.android.vending.expansion.downloader.IStub
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.expansion.AppDownloaderService
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.DecompressZip
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.zip.CRC32

import kotlin.math.min

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

/**
 * Acts both as the splash screen and as the downloader client: the IDownloaderClient callbacks
 * below fire only after initializeDownloadUI has created the stub and onStart has connected it.
 */
class SplashActivity : BaseActivity(), IDownloaderClient {

    /**
     * Created in init; it carries the delayed openMainActivity posts, which onDestroy clears.
     */
    var handler: Handler? = null
    /**
     * Mirrors the label on the pause button: true means the button shows "resume" and a tap asks
     * the service to continue.
     */
    private var mStatePaused: Boolean = false
    /**
     * Last download state shown; setState compares against it so the status text changes only on a
     * real transition.
     */
    private var mState: Int = 0
    /**
     * Created by initializeDownloadUI; onStart connects it and onStop disconnects it, so it stays
     * null, and those calls are skipped, for apps without expansion files.
     */
    private var mDownloaderClientStub: IStub? = null
    private var mTimeRemaining: TextView? = null
    private var mAverageSpeed: TextView? = null
    private var mProgressPercent: TextView? = null
    private var mProgressFraction: TextView? = null
    private var mPB: ProgressBar? = null
    var mStatusText: TextView? = null
    /**
     * Stays null until onServiceConnected, so button taps made before the service connects are
     * dropped by the safe calls.
     */
    private var mRemoteService: IDownloaderService? = null
    var mPauseButton: Button? = null
    private var mWiFiSettingsButton: Button? = null
    var mCellMessage: View? = null
    var mDashboard: View? = null
    /**
     * Replaced on every PlaySound call outside subscription mode; onDestroy releases whichever
     * player is current.
     */
    var mp: MediaPlayer? = null
    /**
     * Delay in milliseconds before openMainActivity runs; navigateToMainActivity lowers it to 1500
     * in subscription mode.
     */
    var SPLASH_TIMER = 3000L
    /**
     * True means the splash sound has not yet played; PlaySound, the completion listener, the
     * splash runnable and onConfigurationChanged all set it to false, after which PlaySound no
     * longer starts playback.
     */
    var isMediaPlayedOnce = true
    /**
     * One thread, so install referrer connections run one after another and never on the main
     * thread.
     */
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()
    private val INSTALL_TRACK_TAG = "InstallTracking"
    private val PERMISSION_REQUEST_CODE = 1
    val XAPK_TAG = "ExpansionAPK"
    /**
     * Weight of each new sample in the verification speed average: with an average of 100 bytes/ms
     * and a sample of 200, the next average is 0.005*200 + 0.995*100 = 100.5.
     */
    val SMOOTHING_FACTOR = 0.005f
    /**
     * Set in startApp before init; doesFileExist, copyFile and deleteZipAndNavigateToMain read it,
     * so none of them may run earlier.
     */
    lateinit var zipName: String
    /**
     * Polled once per buffer in the validation loop; onDestroy and the "cancel verify" button set
     * it, which makes the check end with a failure result.
     */
    var mCancelValidation: Boolean = false
    /**
     * This view and mMainXAPKView are shown one at a time by showSplashView and showXAPKView.
     */
    private var mMainViewSplash: View? = null
    private var mMainXAPKView: View? = null

    /**
     * Describes one expected expansion file; together, isMain and fileVersion give the file name
     * the downloader library expects, and fileSize is the byte length that delivery checks compare
     * against.
     */
    internal class XAPKFile constructor(val isMain: Boolean, val fileVersion: Int, val fileSize: Long)

    /**
     * Null until initExpansionAPKWork builds it for expansion apps; isExpansionFilesDelivered,
     * verifyXAPKFiles and validateXAPKZipFiles dereference it with !!, so they must run after that
     * point.
     */
    internal var xAPKS: Array<XAPKFile>? = null

    /**
     * Plays the bundled splash sound at most once per activity instance and never in subscription
     * mode; the audio always comes from R.raw.splash_, not from the path argument.
     */
    private fun PlaySound(filePath: String) {
        if (!isSubscribeApp()) {
            mp = MediaPlayer.create(this, R.raw.splash_)
            if (isMediaPlayedOnce) {
                isMediaPlayedOnce = false
                mp?.start()
            }

            mp?.setOnCompletionListener {
                isMediaPlayedOnce = false
            }
        }

    }

    /**
     * Reads the four characters at indices 4 to 7 of the package name; a name beginning "com.paid"
     * yields "paid" and marks the app as paid.
     */
    private fun checkForFreeAndPaidApps(packageName: String) {
        val packageType = packageName.substring(4, 8)
        if (packageType == "paid") {

            // A paid app also counts as having the purchase, so the paid flag and the purchase
            // flag are written together.
            SharedPrefManager.getInstance(this).setBooleanForKey("is_paid_app", true)

            SharedPrefManager.getInstance(this).setBooleanForKey("is_item_purchased", true)

        } else {
            SharedPrefManager.getInstance(this).setBooleanForKey("is_paid_app", false)
        }
    }

    /**
     * Depends on the is_paid_app flag that checkForFreeAndPaidApps writes just before it in
     * startApp; the check is skipped entirely for paid apps, leaving is_free_installer_app as
     * stored.
     */
    private fun checkForFreeInstallerApp() {
        val isPaidApp = SharedPrefManager.getInstance(this).getBooleanByKey("is_paid_app")
        Log.d("IAP", "isPaidApp = $isPaidApp")
        // A free-installer app is granted the purchase flag as well; in the other branch the
        // purchase flag is left untouched.
        if (!isPaidApp) {
            val isFreeInstallerApp = Constants.isFreeInstallerApp(this)
            Log.d("IAP", "isFreeInstallerApp = $isFreeInstallerApp")
            if (isFreeInstallerApp) {
                SharedPrefManager.getInstance(this).setBooleanForKey("is_free_installer_app", true)

                SharedPrefManager.getInstance(this).setBooleanForKey("is_item_purchased", true)
            } else {
                SharedPrefManager.getInstance(this).setBooleanForKey("is_free_installer_app", false)
            }
        }
    }

    /**
     * Always stores false under is_subscribe_app.
     */
    private fun checkForSubscribeApp() {
        SharedPrefManager.getInstance(this).setBooleanForKey("is_subscribe_app", false)
    }

    /**
     * Queries the install referrer only until one query succeeds; the success path stores the
     * checked_install_referrer flag, and later launches only log the stored URL.
     */
    private fun checkInstallReferrer() {
        if(SharedPrefManager.getInstance(this).getBooleanByKey("checked_install_referrer")) {
            val referrerUrl = SharedPrefManager.getInstance(this).getStringByKey("referrer_url")
            Log.d(INSTALL_TRACK_TAG, "Install referrer already checked with URL [$referrerUrl]")
            return
        }

        try{
            // The client is built on the calling thread, while the blocking connection runs on
            // backgroundExecutor; a failure to build it is logged and the splash flow continues.
            val referrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(this).build()
            backgroundExecutor.execute {
                getInstallReferrerFromClient(referrerClient)
            }
        }catch (e: Exception){
            e.printStackTrace()
            Log.e(INSTALL_TRACK_TAG, "checkInstallReferrer() -> Exception: ${e.message}")
        }
    }

    /**
     * Copies the named asset into the directory from fileDirectoryPath(), then unzips
     * File(filesDir, filename) into filesDir. It blocks, so init calls it inside doAsync. It
     * throws on failure, so callers must not write the marker in that case.
     */
    fun copyFile(filename: String) {
        val assetManager = this.assets

        try {
            val out = fileDirectoryPath() + filename
            // use closes both streams, also when opening the output or the copy fails.
            assetManager.open(filename).use { inputStream ->
                FileOutputStream(out).use { outputStream ->
                    Log.d("Copy", "Copying...")
                    inputStream.copyTo(outputStream)
                }
            }


            val sourceZipPath = File(this.filesDir, filename)
            val outputZipPath = ContextWrapper(this).filesDir.absolutePath
            // DecompressZip reports stages 0, 1 and 2; each stage raises the horizontal bar to 50,
            // 75 or 100, continuing from the 25 that init sets before the copy.
            DecompressZip(
                sourceZipPath,
                outputZipPath,
                { status ->
                    // status =  0: unzipping started
                    // status =  1: unzipping in progress
                    // status =  2: unzipping complete
                    when (status) {
                        0 -> findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 50
                        1 -> findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 75
                        2 -> findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 100
                    }
                }
            )


        } catch (e: Exception) {
            Log.e("tag", e.message)
            // Without the zip or its marker the next start copies and extracts again; the caller
            // writes neither the marker nor the flag for this failed attempt.
            File(fileDirectoryPath() + filename).delete()
            throw e
        }

    }

    /**
     * Writes a .txt marker next to the asset zip, removes the zip once the marker is in place,
     * records is_assets_copied and moves on to the timed splash.
     */
    fun deleteZipAndNavigateToMain() {
        // For a zipName of "assets.zip" the marker is "assets.txt"; doesFileExist accepts this
        // marker in place of the zip.
        val markerName = zipName.replace(".zip", ".txt")
        val markerFile = File(fileDirectoryPath(), markerName)
        if (!markerFile.exists()) {
            try {
                markerFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The zip is deleted only when the marker was really created, so at least one of the two
        // files always remains for doesFileExist to find.
        if (markerFile.exists() && markerFile.isFile) {
            Log.d("FileTAG", "Deleting unnecessary zip file")
            val zipPath = fileDirectoryPath() + zipName
            FileHelper(this).deleteFile(zipPath)
        }
        SharedPrefManager.getInstance(this).setBooleanForKey("is_assets_copied", true)
        navigateToMainActivity()
    }

    /**
     * Reports true when either the asset zip or its .txt marker is present as a regular file; any
     * exception, including an unset zipName, yields false.
     */
    private fun doesFileExist(): Boolean {
        var fileExists = false
        try {
            val path = fileDirectoryPath() + zipName
            var zipFile = File(path)

            val txtPath = fileDirectoryPath() + zipName.replace(".zip", ".txt")
            var txtFile = File(txtPath)

            if (zipFile.exists() && zipFile.isFile || txtFile.exists() && txtFile.isFile) {
                fileExists = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fileExists
    }

    /**
     * Connects to the Play install referrer service and, on OK, forwards the referrer URL to
     * analytics. It then stores the URL and the checked flag, so checkInstallReferrer skips future
     * queries.
     */
    private fun getInstallReferrerFromClient(referrerClient: InstallReferrerClient){
        try {
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerServiceDisconnected() {
                    Log.d(INSTALL_TRACK_TAG, "onInstallReferrerServiceDisconnected() called...")
                }

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    Log.d(INSTALL_TRACK_TAG, "onInstallReferrerSetupFinished() called...")
                    Log.d(INSTALL_TRACK_TAG, "responseCode: $responseCode")
                    when (responseCode) {
                        // Only this branch stores checked_install_referrer, so an unsupported or
                        // unavailable service is asked again on the next launch.
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                val response = referrerClient.getInstallReferrer()
                                val referrerUrl: String = response.getInstallReferrer()
                                Log.d(INSTALL_TRACK_TAG, "Referrer Url: $referrerUrl")
                                trackInstallReferrer(referrerUrl)
                                SharedPrefManager.getInstance(this@SplashActivity).setStringForKey(referrerUrl, "referrer_url")
                                SharedPrefManager.getInstance(this@SplashActivity).setBooleanForKey("checked_install_referrer", true)
                                referrerClient.endConnection()

                                // Runs after the URL is stored; a RemoteException from
                                // getInstallReferrer skips the storing, this call and the flag.
                                sendReferrerData(getGoogleAnalyticsTracker(), "Splash")

                            } catch (e: RemoteException) {
                                Log.e(INSTALL_TRACK_TAG, "RemoteException: ${e.message}")
                                e.printStackTrace()
                                referrerClient.endConnection()
                            }
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            Log.d(INSTALL_TRACK_TAG, "API not available on the current Play Store app.")
                            referrerClient.endConnection()

                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            Log.d(INSTALL_TRACK_TAG, "Connection couldn't be established.")
                            referrerClient.endConnection()
                        }
                    }
                }
            })
        }catch (e: Exception){
            e.printStackTrace()
            Log.e(INSTALL_TRACK_TAG, "getInstallReferrerFromClient() -> Exception: ${e.message}")
        }
    }

    /**
     * Chooses between extracting the bundled assets and going straight to the timed splash; it
     * also creates the handler that navigateToMainActivity needs.
     */
    private fun init() {
        handler = Handler()
        try {
            SharedPrefManager.getInstance(this).setStringForKey("", "music_path")
            if (isSubscribeApp()) {
                findViewById<TextView>(R.id.status)?.setTextColor(Color.WHITE)
                findViewById<ImageView>(R.id.splash_screen)?.setImageResource(R.drawable.static_splash_urdu_kids)
            }

            // Extraction runs only when neither the zip nor its marker exists, so it normally
            // happens on the first launch alone.
            if (!doesFileExist()) {
                if (!isExpansionFileApp()) {
                    findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 25
                    // Copy and extraction run off the main thread; the marker and navigation
                    // follow only after they succeed.
                    doAsync {
                        copyFile(zipName)
                        onComplete {
                            deleteZipAndNavigateToMain()
                        }
                    }
                } else {
                    // Expansion apps extract their content during verification, so here only the
                    // marker and the flag are written before navigation.
                    deleteZipAndNavigateToMain()
                }
            } else {
                // A zip or marker already exists, so no extraction is needed.
                navigateToMainActivity()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Entry point from onCreate: it builds xAPKS and then chooses between downloading, one-time
     * verification of an already delivered file, and starting the app directly.
     */
    private fun initExpansionAPKWork() {

        mMainViewSplash = findViewById(R.id.relativeLayoutSplash)
        mMainXAPKView = findViewById(R.id.xAPKMainLayout)

        if (isExpansionFileApp()) {

            initializeDownloadUI()

            val expansionAPKModel = Constants.getExpansionModelFromList(packageName)

            // Throws if no model is registered for this package; that branch runs only when
            // isExpansionFileApp said the package is listed.
            val fileSize: Long = expansionAPKModel?.xAPKFileSize!!

            // Build a list of the files to download, specify the version of each, the 
            // corresponding size and a flag to indicate if its the main or a patch file.
            // The expected file name is built from this version, so it must match the version the
            // file was uploaded against.
            xAPKS = arrayOf(XAPKFile(
                    true, // true signifies a main file
                    9, // the version of the APK that the file was uploaded against
                    fileSize  // the length of the file in bytes
            ))


            // Delivery means that every expected file exists with the expected size.
            if (!isExpansionFilesDelivered()) {
                showXAPKView()
                try {
                    val launchIntent = intent
                    // The notification from the downloader service reopens this activity through
                    // this intent, with the same action and categories as the launch.
                    val intentToLaunchThisActivityFromNotification = Intent(this,
                            javaClass)
                    intentToLaunchThisActivityFromNotification.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                    intentToLaunchThisActivityFromNotification.action = launchIntent.action

                    if (launchIntent.categories != null) {
                        for (category in launchIntent.categories) {
                            intentToLaunchThisActivityFromNotification.addCategory(category)
                        }
                    }

                    // FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent with
                    // request code 0.
                    val pendingIntent = PendingIntent.getActivity(this, 0,
                            intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT)

                    val startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                            pendingIntent, AppDownloaderService::class.java)

                    // Any result other than NO_DOWNLOAD_REQUIRED means the service has been
                    // started; progress then arrives through onDownloadStateChanged and
                    // onDownloadProgress.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

                        // Display 'initializeDownloadUI' here unless a fancy animation is desired
                        initializeDownloadUI()

                        // Returning leaves the download UI on screen; startApp is reached later
                        // through validateXAPKZipFiles and its OK button.
                        return
                    }

                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(XAPK_TAG, "Cannot find own package! MAYDAY!")
                    e.printStackTrace()
                }

            } else {

                // The stored flag makes the expensive extraction pass happen once per install.
                if (SharedPrefManager.getInstance(this).getBooleanByKey("is_xapk_files_verified")) {
                    Log.d(XAPK_TAG, "Expansion files already verified. Ready to start app!")
                    startApp()
                } else {
                    showSplashView()
                    // Verification blocks, so it runs in the background; the flag is stored and
                    // startApp is called only when verifyXAPKFiles returns without throwing.
                    doAsync {
                        verifyXAPKFiles()
                        onComplete {
                            SharedPrefManager.getInstance(this@SplashActivity).setBooleanForKey("is_xapk_files_verified", true)
                            startApp()
                        }
                    }

                }

            }
        } else {
            // Apps without expansion files skip all download and verification work.
            startApp()
        }

    }

    /**
     * Creates the downloader client stub and binds the dashboard views and buttons; onStart can
     * connect the stub only if this ran before it.
     */
    private fun initializeDownloadUI() {


        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                AppDownloaderService::class.java)

        mPB = findViewById<ProgressBar>(R.id.progressBar)
        mStatusText = findViewById<TextView>(R.id.statusText)
        mProgressFraction = findViewById<TextView>(R.id.progressAsFraction)
        mProgressPercent = findViewById<TextView>(R.id.progressAsPercentage)
        mAverageSpeed = findViewById<TextView>(R.id.progressAverageSpeed)
        mTimeRemaining = findViewById<TextView>(R.id.progressTimeRemaining)
        mDashboard = findViewById(R.id.downloaderDashboard)
        mCellMessage = findViewById(R.id.approveCellular)
        mPauseButton = findViewById<Button>(R.id.pauseButton)
        mWiFiSettingsButton = findViewById<Button>(R.id.wifiSettingsButton)


        // The label flips right away and does not wait for the service to confirm;
        // onDownloadStateChanged later sets it again from the reported state.
        mPauseButton?.setOnClickListener {
            if (mStatePaused) {
                mRemoteService?.requestContinueDownload()
            } else {
                mRemoteService?.requestPauseDownload()
            }
            setButtonPausedState(!mStatePaused)
        }

        mWiFiSettingsButton?.setOnClickListener { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }

        // Grants cellular downloads through the service flags, resumes, and hides the prompt that
        // onDownloadStateChanged showed for the cellular-permission states.
        findViewById<Button>(R.id.resumeOverCellular).setOnClickListener(View.OnClickListener {
            mRemoteService?.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR)
            mRemoteService?.requestContinueDownload()
            mCellMessage?.visibility = View.GONE
        })

    }

    /**
     * Looks up the package name without its first four characters, for example "com.example"
     * becomes "example".
     */
    private fun isExpansionFileApp(): Boolean {
        return Constants.EXPANSION_APK_APPS_LIST.containsKey(packageName.substring(4))
    }

    /**
     * Returns false at the first file that is missing or has a different size; requires xAPKS to
     * be built.
     */
    private fun isExpansionFilesDelivered(): Boolean {
        for (xAPKFile in xAPKS!!) {
            val fileName = Helpers.getExpansionAPKFileName(this, xAPKFile.isMain,
                    xAPKFile.fileVersion)
            if (!Helpers.doesFileExist(this, fileName, xAPKFile.fileSize, false))
                return false
        }
        return true
    }

    /**
     * Hides the extraction status and progress bar, then opens the main screen after SPLASH_TIMER
     * milliseconds.
     */
    private fun navigateToMainActivity() {
        findViewById<TextView>(R.id.status).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar_horizontal).visibility = View.GONE

        // Outside subscription mode, the static splash image is replaced by an
        // orientation-specific cover and the extracted Assets/splash.gif.
        if (!isSubscribeApp()) {

            findViewById<ImageView>(R.id.splash_screen).visibility = View.GONE

            setOrientation()

            // setOrientation must run first, because the branch reads the orientation it just
            // requested.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (AppUtility.isValidContextForGlide(this))
                    GlideApp.with(this)
                            .load(R.drawable.splash_portrait_min)
                            .into(findViewById(R.id.backgroungCover))
            } else {
                if (AppUtility.isValidContextForGlide(this))
                    GlideApp.with(this)
                            .load(R.drawable.splash_landscape)
                            .into(findViewById(R.id.backgroungCover))
            }

            // Posted through handler, so onDestroy can still cancel it during the 3000 ms wait.
            handler?.postDelayed({
                // This method will be executed once the timer is over
                // Start your app main activity
                isMediaPlayedOnce = false

                val draweeView = findViewById<SimpleDraweeView>(R.id.draweeViewOne)

                // Reads the GIF from the extracted asset tree, so it depends on the earlier
                // extraction having produced Assets/splash.gif.
                val myUri = Uri.fromFile(File(fileDirectoryPath() + "Assets/splash.gif"))
                val controller = Fresco.newDraweeControllerBuilder()
                        .setUri(myUri)
                        .setAutoPlayAnimations(true)
                        .build()

                openMainActivity()

                draweeView.controller = controller

            }, SPLASH_TIMER)
        } else {
            setOrientation()
            // Subscription mode waits 1500 ms and shows neither the cover nor the GIF.
            SPLASH_TIMER = 1500
            handler?.postDelayed({
                openMainActivity()
            }, SPLASH_TIMER)
        }

    }

    /**
     * Copies the given archive into the files directory under zipName and extracts it into
     * filesDir. On any failure it deletes the copy and rethrows the failure wrapped in an
     * IOException, so callers in verification and validation see the failure.
     */
    fun performActionForExpansionZipFile(sourceZipPath: File?, zipName: String?) {
        try {
            Log.d(XAPK_TAG, "Source zip path: $sourceZipPath")
            val destinationZipPath = fileDirectoryPath() + zipName
            Log.d(XAPK_TAG, "Destination zip path: $destinationZipPath")

            findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 25
            Log.d(XAPK_TAG, "Copy work initiated.")

            // The copy closes both streams even when a read or write fails.
            FileInputStream(sourceZipPath).use { inputStream ->
                FileOutputStream(destinationZipPath).use { inputStream.copyTo(it) }
            }
            Log.d(XAPK_TAG, "Copy work completed.")

            val sourceExtractionZipPath = File(sourceZipPath, "")
            Log.d(XAPK_TAG, "Source extraction zip path: $sourceExtractionZipPath")

            val outputExtractionZipPath = this.filesDir.absolutePath
            Log.d(XAPK_TAG, "Output extraction folder path: $outputExtractionZipPath")


            // Extraction reads the source archive, not the copy just written, and reports stages
            // 0, 1 and 2 as 50, 75 and 100 on the bar.
            DecompressZip(sourceExtractionZipPath, outputExtractionZipPath,
                    { status ->
                        // status =  0: unzipping started
                        // status =  1: unzipping in progress
                        // status =  2: unzipping complete
                        when (status) {
                            0 -> findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 50
                            1 -> findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 75
                            2 -> findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 100
                        }
                    }
            )


        } catch (e: Exception) {
            Log.d(XAPK_TAG, e.toString())
            e.printStackTrace()
            // The copy is the skip marker of verifyXAPKFiles: without it a later pass extracts again
            File(fileDirectoryPath() + zipName).delete()
            throw IOException(e)
        }

    }

    /**
     * Keeps mStatePaused and the button label in step; the pause button's click handler relies on
     * that flag to choose between pausing and continuing.
     */
    private fun setButtonPausedState(paused: Boolean) {
        mStatePaused = paused
        val stringResourceID = if (paused) R.string.text_button_resume else R.string.text_button_pause
        mPauseButton?.setText(stringResourceID)
    }

    private fun setOrientation() {
        // Landscape only when the root manifest explicitly says LANDSCAPE; a missing orientation
        // falls back to portrait.
        requestedOrientation = if (BaseActivity.rootManifest(this).appOrientation != null && AppOrientation.LANDSCAPE == BaseActivity.rootManifest(this).appOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun setState(newState: Int) {
        // The download service can report the same state repeatedly; the comparison skips
        // redundant text updates, and mStatusText is null until initializeDownloadUI binds it.
        if (mState != newState) {
            mState = newState
            if(mStatusText != null){
                mStatusText?.setText(Helpers.getDownloaderStringResourceIDFromState(newState))
            }
        }
    }

    private fun showSplashView(){
        mMainXAPKView?.visibility = View.GONE
        mMainViewSplash?.visibility = View.VISIBLE
    }

    private fun showXAPKView(){
        mMainViewSplash?.visibility = View.GONE
        mMainXAPKView?.visibility = View.VISIBLE
    }

    /**
     * Runs the normal launch sequence after any expansion work. zipName must be set before init,
     * because init reads it through doesFileExist. The pricing flags are written before init and
     * navigation read them.
     */
    fun startApp() {
        consumeProduct()
        showSplashView()
        checkInstallReferrer()
        // Uses applicationContext.packageName, the same source that getZipFile uses below.
        checkForFreeAndPaidApps(applicationContext.packageName)
        checkForFreeInstallerApp()
        checkForSubscribeApp()
        zipName = Constants.getZipFile(applicationContext.packageName)
        init()
        PlaySound("splash.mp3")
        getAppAds()
    }

    /**
     * Posts to the main looper, so the receiver runs on the main thread regardless of which thread
     * delivered the referrer callback; a synthetic INSTALL_REFERRER intent carries the URL in its
     * "referrer" extra.
     */
    private fun trackInstallReferrer(referrerUrl: String) {
        Handler(mainLooper).post {
            val campaignTrackingReceiver = CampaignTrackingReceiver()
            val intent = Intent("com.android.vending.INSTALL_REFERRER")
            intent.putExtra("referrer", referrerUrl)
            campaignTrackingReceiver.onReceive(applicationContext, intent)
        }
    }

    private fun updateStatus(status: String, value: Int) {}


    /**
     * Copies and extracts the archive behind each entry of every expected expansion file, skipping
     * any whose copy already exists in the files directory. It then removes a copy stored under
     * the expansion file's own name. It runs off the main thread and throws on the first failure.
     */
    fun verifyXAPKFiles() {
        // Build the full path to the app's expansion files
        for (xAPKFile in xAPKS!!) {
            val fileName = Helpers.getExpansionAPKFileName(this, xAPKFile.isMain,
                    xAPKFile.fileVersion)
            val fileForNewFile = Helpers.generateSaveFileName(this, fileName)

            try {
                // ZipResourceFile reads the central directory of the expansion file at the path
                // the downloader library assigns.
                val zRF = ZipResourceFile(fileForNewFile)
                val entries = zRF.allEntries
                for (entry in entries) {
                    val extractZipFile = File(entry.zipFileName)
                    // Only copy and extract zips that are not yet in the files directory
                    val extractedPath = fileDirectoryPath() + extractZipFile.name
                    if (!File(extractedPath).isFile) {
                        performActionForExpansionZipFile(extractZipFile, extractZipFile.name)
                    }
                }

                // The path is built from the expansion file name, so it matches only a copy made
                // under that name by an earlier pass.
                val sourceZipFile = File(fileDirectoryPath() + fileName)
                Log.d(XAPK_TAG, "Source delete zip path: $sourceZipFile")
                if (sourceZipFile.exists()) {
                    sourceZipFile.delete()
                    Log.d(XAPK_TAG, "Source zip path deleted successfully.")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // is_xapk_files_verified is set only after a pass without failure
                throw e
            }

        }
    }

    /**
     * A configuration change clears isMediaPlayedOnce, so later PlaySound calls on this instance
     * no longer start the sound.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        isMediaPlayedOnce = false
    }

    /**
     * The theme is set before super.onCreate so that it applies to the window.
     */
    override fun onCreate(state: Bundle?) {

        setTheme(R.style.AppTheme)
        super.onCreate(state)
        // Fresco must be initialised before setContentView inflates the layout that contains the
        // SimpleDraweeView.
        Fresco.initialize(this)
        setContentView(R.layout.activity_splash)

        initExpansionAPKWork()

    }

    /**
     * Setting mCancelValidation first makes a running validation stop at its next buffer; removing
     * the handler's callbacks keeps a pending openMainActivity from running after destruction.
     */
    override fun onDestroy() {
        mCancelValidation = true
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        mp?.release()

    }

    /**
     * Called by the service and also by validateXAPKZipFiles through onProgressUpdate; it
     * refreshes speed, time left, bar and percentage.
     */
    override fun onDownloadProgress(progress: DownloadProgressInfo) {

        mAverageSpeed?.text = getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed))
        mTimeRemaining?.text = getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining))

        // ProgressBar takes an Int, so byte counts are divided by 256: a 1,000,000-byte total
        // gives a max of 3906, and 500,000 bytes done gives a progress of 1953.
        mPB?.max = (progress.mOverallTotal shr 8).toInt()
        mPB?.progress = (progress.mOverallProgress shr 8).toInt()
        // Integer arithmetic truncates: 999 of 1000 bytes shows "99%".
        mProgressPercent?.text = (progress.mOverallProgress * 100 / progress.mOverallTotal).toString() + "%"
        mProgressFraction?.text = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal)


    }

    /**
     * Maps each downloader state to dashboard visibility, cellular prompt visibility and the pause
     * label; completion instead hands over to validation.
     */
    override fun onDownloadStateChanged(newState: Int) {
        setState(newState)
        // By default the dashboard is shown and the cellular prompt hidden; only the failure and
        // cellular-permission states change that.
        var showDashboard = true
        var showCellMessage = false
        val paused: Boolean

        when (newState) {
            IDownloaderClient.STATE_IDLE -> {
                paused = false
            }
            IDownloaderClient.STATE_CONNECTING,
            IDownloaderClient.STATE_FETCHING_URL -> {
                paused = false
            }
            IDownloaderClient.STATE_DOWNLOADING -> {
                paused = false
            }

            // Failures hide the dashboard and leave the button on "resume", which asks the service
            // to continue.
            IDownloaderClient.STATE_FAILED_FETCHING_URL, IDownloaderClient.STATE_FAILED_UNLICENSED, IDownloaderClient.STATE_FAILED, IDownloaderClient.STATE_FAILED_CANCELED -> {
                showDashboard = false
                paused = true
            }
            // These states show the prompt whose resumeOverCellular button grants cellular
            // downloads.
            IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION -> {
                showDashboard = false
                paused = true
                showCellMessage = true
            }

            IDownloaderClient.STATE_PAUSED_BY_REQUEST -> {

                paused = true
            }

            IDownloaderClient.STATE_PAUSED_ROAMING, IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE -> {
                paused = true
            }
            IDownloaderClient.STATE_COMPLETED -> {

                // Returning here skips the visibility and button updates below, because validation
                // sets up its own dashboard and button.
                validateXAPKZipFiles()
                return
            }

            else -> {
                paused = true
            }

        }


        // Changes are applied only when the view is bound and its visibility actually differs.
        val newDashboardVisibility = if (showDashboard) View.VISIBLE else View.GONE
        if (mDashboard == null || mDashboard?.getVisibility() != newDashboardVisibility) {
            if(mDashboard != null){
                mDashboard?.setVisibility(newDashboardVisibility);
            }
        }
        val cellMessageVisibility = if (showCellMessage) View.VISIBLE else View.GONE
        if (mCellMessage == null || mCellMessage?.getVisibility() != cellMessageVisibility) {
            if(mCellMessage != null){
                mCellMessage?.setVisibility(cellMessageVisibility)
            }
        }

        // The paused flag affects only the button label and the next tap; every branch that
        // reaches here assigns it.
        setButtonPausedState(paused)

    }

    /**
     * Wraps the service messenger in a proxy and sends back this client's messenger, so the
     * service can push state and progress to this activity.
     */
    override fun onServiceConnected(m: Messenger) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m)
        mRemoteService?.onClientUpdated(mDownloaderClientStub?.messenger);
    }

    /**
     * The stub is connected before super.onStart and disconnected in onStop, so callbacks arrive
     * only while the activity is started.
     */
    override fun onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub?.connect(this)
        }
        super.onStart()
    }

    override fun onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub?.disconnect(this)
        }
        super.onStop()
    }


    /**
     * Re-checks the completed download in an AsyncTask: the size first, then a CRC-32 over each
     * entry. The task extracts each entry's archive along the way and reuses the pause button as
     * cancel, then as OK or Exit.
     */
    fun validateXAPKZipFiles() {

        object : AsyncTask<Any, DownloadProgressInfo, Boolean>() {

            override fun onPreExecute() {
                mDashboard?.visibility = View.VISIBLE
                mCellMessage?.visibility = View.GONE
                mStatusText?.setText(R.string.text_verifying_download)
                // During validation the pause button only sets mCancelValidation, which
                // doInBackground checks after each buffer.
                mPauseButton?.setOnClickListener {
                    mCancelValidation = true
                }
                mPauseButton?.setText(R.string.text_button_cancel_verify)

                super.onPreExecute()
            }

            /**
             * Success turns the button into OK, which calls startApp. Failure, cancellation
             * included, turns it into Exit, which finishes the activity. The validated flag is not
             * stored in either case.
             */
            override fun onPostExecute(result: Boolean?) {
                if (result!!) {
                    mDashboard?.visibility = View.VISIBLE
                    mCellMessage?.visibility = View.GONE
                    mStatusText?.setText(R.string.text_validation_complete)
                    mPauseButton?.setOnClickListener {
                        startApp()
                    }

                    mPauseButton?.setText(android.R.string.ok)
                } else {
                    mDashboard?.visibility = View.VISIBLE
                    mCellMessage?.visibility = View.GONE
                    mStatusText?.setText(R.string.text_validation_failed)
                    mPauseButton?.setOnClickListener {
                        finish()
                    }


                    mPauseButton?.setText(R.string.exit)
                }
                super.onPostExecute(result)

            }

            override fun onProgressUpdate(vararg values: DownloadProgressInfo?) {
                onDownloadProgress(values[0]!!)
                super.onProgressUpdate(values[0])
            }

            /**
             * Returns false at the first missing or wrongly sized file, IO error, CRC mismatch or
             * cancellation, and true only when every entry with a stored CRC matches.
             */
            override fun doInBackground(vararg params: Any?): Boolean {
                for (xAPKFile in xAPKS!!) {
                    val fileName = Helpers.getExpansionAPKFileName(this@SplashActivity, xAPKFile.isMain, xAPKFile.fileVersion)

                    if (!Helpers.doesFileExist(this@SplashActivity, fileName, xAPKFile.fileSize, false))
                        return false
                    val fileForNewFile = Helpers.generateSaveFileName(this@SplashActivity, fileName)

                    val zRF: ZipResourceFile?
                    val buf = ByteArray(1024 * 256)
                    try {
                        zRF = ZipResourceFile(fileForNewFile)
                        val entries = zRF.allEntries
                        /**
                         * Calculate the total compressed length
                         */
                        var totalCompressedLength: Long = 0
                        // Sums the compressed lengths of all entries to serve as the progress
                        // total.
                        for (entry in entries) {
                            totalCompressedLength += entry.mCompressedLength
                        }
                        var totalRemainingLength = totalCompressedLength
                        var averageVerifySpeed = 0f
                        for (entry in entries) {

                            if (-1 == entry.mCRC32.toInt()) {
                                // CRC isn't present in ZIP directory. Ignore
                                continue
                            }

                            val extractZipFile = File(entry.zipFileName)
                            // Extracts the archive behind this entry before the entry's checksum
                            // is read.
                            performActionForExpansionZipFile(extractZipFile, extractZipFile.getName())

                            var totalBytesRemaining = entry.mUncompressedLength
                            val crc = CRC32()
                            var dis: DataInputStream? = null
                            try {
                                dis = DataInputStream(zRF.getInputStream(entry.mFileName))

                                var timeCheckpointInMillis = SystemClock.uptimeMillis()

                                // Reads in chunks of at most the buffer size: a 600,000-byte entry
                                // takes 262,144, 262,144 and then 75,712 bytes.
                                while (totalBytesRemaining > 0) {
                                    val bytesRead = min(totalBytesRemaining, buf.size.toLong()).toInt()
                                    dis.readFully(buf, 0, bytesRead)
                                    crc.update(buf, 0, bytesRead)
                                    totalBytesRemaining -= bytesRead.toLong()
                                    val timeCheckpointInMillisNew = SystemClock.uptimeMillis()
                                    val timeDifference = timeCheckpointInMillisNew - timeCheckpointInMillis
                                    timeCheckpointInMillis = timeCheckpointInMillisNew

                                    // A read that finishes in under a millisecond adds no speed
                                    // sample and no progress, because dividing by a zero time
                                    // difference would be meaningless.
                                    if (timeDifference > 0) {
                                        val currentSpeedSample = bytesRead.toFloat() / timeDifference
                                        if (0.0f != averageVerifySpeed) {
                                            // The first sample sets the average directly; after
                                            // that, each sample moves it by only half a percent.
                                            averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed
                                        } else {
                                            averageVerifySpeed = currentSpeedSample
                                        }
                                        totalRemainingLength -= bytesRead.toLong()
                                        // Speed is in bytes per millisecond, so this gives
                                        // milliseconds: 1,000,000 bytes left at 100 bytes/ms is
                                        // 10,000 ms.
                                        val timeRemaining = (totalRemainingLength / averageVerifySpeed).toLong()

                                        publishProgress(DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalRemainingLength, timeRemaining, averageVerifySpeed))
                                    }

                                    if (mCancelValidation)
                                        return false
                                }

                                // CRC32.value is an unsigned 32-bit result in a Long, compared
                                // with the checksum stored in the zip directory.
                                if (crc.value != entry.mCRC32) {
                                    Log.e(XAPK_TAG, "CRC does not match for entry: "
                                            + entry.mFileName)
                                    Log.e(XAPK_TAG, "In file: " + entry.zipFileName)
                                    return false
                                }


                            } finally {
                                // The entry stream is closed on every exit from the read loop,
                                // including cancellation and a mismatch.
                                dis?.close()
                            }
                        }

                    } catch (e: IOException) {
                        e.printStackTrace()
                        return false
                    }

                }
                return true
            }

        }.execute(Any())
    }

}
