/*
 * Start screen of the app: it loads the root manifest, fixes the screen orientation, binds the
 * start-screen images and buttons, and sends the user into the module flow. setOrientation fills
 * the shared fields mRootManifest, mFileHelper and mProgressDialog, so onCreate runs it before
 * setLayoutData and anything else that reads the manifest. For subscription apps, Start first
 * checks whether content is at least three days old and offers an update. Accepting the update
 * chains numbered zip downloads: downloadZip(n), then onDownloadFinish extracts it, stores n as
 * last_version and calls downloadZip(n + 1), until the server answers 404 and the user is sent
 * onward.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.downloader.PRDownloader
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.ModulueType
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.ImageUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile

import java.net.HttpURLConnection
import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

/**
 * Registers itself through setOnIItemPurchased in onCreate, so OnItemSuccessfullyPurchased below
 * is called back after a purchase completes.
 */
open class MainActivity : BaseActivity(), IDialogSingle, IItemPurchased {
    /**
     * Assigned in setOrientation; most methods dereference it with !!, so they depend on
     * setOrientation having run first.
     */
    var mRootManifest: Manifest? = null
    private var mFileHelper: FileHelper? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Holds -1 until a download starts, then the id returned by FileHelper.download; the cancel
     * button passes it to PRDownloader.cancel.
     */
    private var mDownloadId: Int? = -1

    /**
     * Offers a content update when no date has been stored or the stored date is three or more
     * days old; otherwise goes straight to the module UI.
     */
    private fun checkForUpdatedContent() {
        val lastModifiedDate = SharedPrefManager.getInstance(this).getStringByKey("last_modified_date")
        if (lastModifiedDate.isNullOrEmpty()) {
            Log.d("FileTAG", "Last modified date is null/empty. Showing content update dialog...")
            showContentUpdateDialog()
        } else {
            // Check for difference of days
            val dateObject = AppUtility.convertStringToDate(lastModifiedDate)
            // If the stored string cannot be converted, millis falls back to 0, so the gap counts
            // from the epoch and the update dialog is always offered.
            val millis = dateObject?.time ?: 0L
            val nowMillis = Calendar.getInstance().timeInMillis
            val diff = nowMillis - millis
            // toDays truncates, so a gap of 2 days 23 hours gives 2 and skips the dialog, while
            // exactly 3 days gives 3 and shows it.
            val days = TimeUnit.MILLISECONDS.toDays(diff).toInt()
            Log.d("FileTAG", "Days diff from last modified date: $days")
            if (days >= 3) {
                Log.d("FileTAG", "Showing content update dialog...")
                showContentUpdateDialog()
            } else {
                Log.d("FileTAG", "Days span are less than 3, navigating next...")
                moveToNextUIAfterStart()
            }
        }
    }

    /**
     * Upgrade and Restore are hidden when the stored purchase flag is set or when Constants
     * reports that this package has no purchase; it runs on setup, on every resume and after a
     * purchase.
     */
    private fun layoutAccordingToItemPurchased() {
        val isItemPurchased = SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")
        val isPurchaseNotIncluded = Constants.isPurchaseNotIncluded(packageName)
        Log.d("IAP", "isItemPurchased = $isItemPurchased")
        Log.d("IAP", "isPurchaseNotIncluded = $isPurchaseNotIncluded")
        if (isItemPurchased || isPurchaseNotIncluded) {
            findViewById<ImageView>(R.id.upgradeIv).visibility = View.GONE
            findViewById<ImageView>(R.id.restoreIv).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.upgradeIv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.restoreIv).visibility = View.VISIBLE
        }
    }

    private fun moreApps() {
        MusicUtility(this).onSelection()
        // The listing page opens only after the parental lock reports success.
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                WebViewActivity.navigateToMe(this@MainActivity, "https://catalog.example/listing-android.html", getString(R.string.back))
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    private fun moveToNextUIAfterStart() {
        // With more than one sequence entry, the user goes to the module carousel; otherwise the
        // single module's category screen opens directly.
        if (mRootManifest!!.sequence.count() > 1) {
            startActivity(Intent(this@MainActivity, ModuleActivity::class.java))
        } else {
            val sequence = mRootManifest!!.sequence

            // get data from sequence to move further
            val moduleManifestModel = BaseActivity.moduleManifest(sequence[0], this@MainActivity)

            // Icon and cell image paths are built as fileDirectoryPath() + "Assets/" + the
            // manifest file name. QUIZ modules get their first quiz category, HTML, MATCHING and
            // BLANK modules get their module category, and any other type leaves both as null.
            val carouselModel = CarouselModel(
                    moduleManifestModel.moduleName,
                    moduleManifestModel.moduleType,
                    moduleManifestModel.moduleId,
                    moduleManifestModel.moduleDesc,
                    fileDirectoryPath() + "Assets/" + moduleManifestModel.moduleIcon, fileDirectoryPath() + "Assets/" + moduleManifestModel.cellImage,
                    null,
                    if (moduleManifestModel.moduleType == ModulueType.QUIZ) BaseActivity.moduleQuizCategory(sequence[0], moduleManifestModel.moduleId, this@MainActivity)[0]
                    else null,
                    if (moduleManifestModel.moduleType == ModulueType.HTML || moduleManifestModel.moduleType == ModulueType.MATCHING || moduleManifestModel.moduleType == ModulueType.BLANK) BaseActivity.moduleCategory(sequence[0], moduleManifestModel.moduleId, this@MainActivity)
                    else null)

            if (moduleManifestModel.moduleType == ModulueType.QUIZ) {
                // The relative module root, for example "Module/7/" for moduleId "7", which the
                // quiz screen receives as semi_path.
                val rootPath = "Module/" + carouselModel.moduleId + "/"
                val mIntent = Intent(this@MainActivity, QuizCategoryActivity::class.java)
                mIntent.putExtra("module_module", carouselModel.moduleQuizCategory!!)
                mIntent.putExtra("semi_path", rootPath)
                startActivity(mIntent)
            } else {
                if (moduleManifestModel.moduleType == ModulueType.BLANK) {
                    val rootPath = "Module/" + carouselModel.moduleId + "/"
                    // Fill-in-the-blank categories carry the root path both on the model and as an
                    // argument to navigateToMe.
                    carouselModel.moduleCategory?.rootPath = rootPath
                    FillInTheBlankCategoryActivity.navigateToMe(this@MainActivity, carouselModel.moduleCategory!!,rootPath)
                } else {
                    ModuleCategoryActivity.navigateToMe(this@MainActivity, carouselModel.moduleCategory!!)
                }
            }
        }
    }

    private fun rate() {
        MusicUtility(this).onSelection()
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
            }
        }).show(supportFragmentManager, "Parental Lock")
    }

    private fun restore() {
        MusicUtility(this).onSelection()

        // When a previous purchase is found, the user confirms first; the purchased state is then
        // reapplied through afterProductPurchased.
        if (hasPreviouslyPurchased()) {
            showYesNoAlertDialog(msg = getString(R.string.confirm_restore)) {
                it.cancel()
                afterProductPurchased()
                showSimpleAlertDialog(getString(R.string.you_are_all_set), getString(R.string.in_app_restored), null)
            }
        } else {
            Toast.makeText(this, getString(R.string.not_purchased_item), Toast.LENGTH_LONG).show()
        }
    }

    private fun setLayoutData() {
        layoutAccordingToItemPurchased()
        // For Main Layout 
        findViewById<ImageView>(R.id.mainLayoutMain).setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.bgImage, false)

        // For More Apps Button 
        findViewById<ImageView>(R.id.moreAppsIv).setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.moreAppsButton.image, false)

        // For Start Button
        findViewById<ImageView>(R.id.startIv).setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.startButton.image, false)

        // For Upgrade / Inapp Button
        findViewById<ImageView>(R.id.upgradeIv).setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.shareButton.image, false)

        // For Restore Button
        findViewById<ImageView>(R.id.restoreIv).setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.restoreButton.image, false)

        // For Rate Button
        findViewById<ImageView>(R.id.rateIv).setImageFromFile(fileDirectoryPath() + "Assets/" + mRootManifest!!.startScreen.rateButton.image, false)

        // The mute icon reflects the manifest audio setting; onResume refreshes it as well.
        findViewById<ImageView>(R.id.muteUnMuteIvMain).setForMuteImage(this@MainActivity, mRootManifest!!.audio)
        // For Start Button Onclick event
        findViewById<ImageView>(R.id.startIv).setOnClickListener { start() }

        // For Upgrade / Inapp Button Onclick event
        findViewById<ImageView>(R.id.upgradeIv).setOnClickListener { upgrade() }

        // For Restore Button Onclick event
        findViewById<ImageView>(R.id.restoreIv).setOnClickListener { restore() }

        // For Rate Button Onclick event
        findViewById<ImageView>(R.id.rateIv).setOnClickListener { rate() }

        // For More Apps Button Onclick event
        findViewById<ImageView>(R.id.moreAppsIv).setOnClickListener { moreApps() }

        // The parent section icon is set by the base class and opens the parent section on tap.
        setParentSectionImage(findViewById<ImageView>(R.id.parentSectionIv))
        findViewById<ImageView>(R.id.parentSectionIv).setOnClickListener { openParentSection() }

        // Check for Samsung app
        if (Constants.isSamsungStoreApp(this@MainActivity))
            // Samsung store builds hide More Apps after its listener has been attached, so the
            // hidden button is never tapped.
            findViewById<ImageView>(R.id.moreAppsIv).visibility = View.GONE
    }

    /**
     * Besides choosing the orientation, this initialises the manifest, file helper and the
     * non-cancelable progress dialog used by the download flow.
     */
    private fun setOrientation() {
        mRootManifest = BaseActivity.rootManifest(this@MainActivity)
        mFileHelper = FileHelper(this)
        mProgressDialog = ProgressDialog(this@MainActivity)
        mProgressDialog?.setTitle(getString(R.string.please_wait))
        mProgressDialog?.setCancelable(false)
        // When the current orientation already matches the manifest, the layout is shown at once.
        // Otherwise it stays INVISIBLE while the other orientation is requested, and
        // onConfigurationChanged makes it visible after rotation. Example: a portrait device with
        // a LANDSCAPE manifest hides the layout and requests landscape.
        val currentOrientation = this.resources.configuration.orientation
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                findViewById<RelativeLayout>(R.id.layout_main_activity).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.layout_main_activity).visibility = View.INVISIBLE
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<RelativeLayout>(R.id.layout_main_activity).visibility = View.VISIBLE
            }
        } else {
            findViewById<RelativeLayout>(R.id.layout_main_activity).visibility = View.INVISIBLE
            if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                findViewById<RelativeLayout>(R.id.layout_main_activity).visibility = View.VISIBLE
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    private fun showContentUpdateDialog() {
        // One choice skips the update but still records today's date through
        // showSuccessAndNavigateToModuleUI, so the prompt stays away for three more days. The
        // other choice starts downloading the next version.
        showYesNoAlertDialog(getString(R.string.content_update_title), getString(R.string.content_update_desc), {
            it.cancel()
            showSuccessAndNavigateToModuleUI(false)
        }, {
            it.cancel()
            // Defaults to 1 when nothing is stored, so the first update request asks for version
            // 2.
            val lastVersion = SharedPrefManager.getInstance(this@MainActivity).getIntegerByKey("last_version", 1)
            downloadZip(lastVersion + 1)
        })
    }

    /**
     *  @param showMsg = true, is request come after downloading the data from server
     */
    private fun showSuccessAndNavigateToModuleUI(showMsg: Boolean = true) {
        mProgressDialog?.dismiss()
        if (showMsg) {
            AppUtility.showToast(this, getString(R.string.content_update_successful), Toast.LENGTH_LONG)
        }
        // Recording today's date restarts the three-day window that checkForUpdatedContent
        // measures.
        SharedPrefManager.getInstance(this).setStringForKey(AppUtility.getCurrentDateString(), "last_modified_date")
        moveToNextUIAfterStart()
    }

    private fun start() {
        MusicUtility(this).onSelection()
        // Apps that are not subscription apps never check for content updates.
        if (!isSubscribeApp()) {
            moveToNextUIAfterStart()
            return
        }

        checkForUpdatedContent()
    }

    private fun upgrade() {
        MusicUtility(this).onSelection()

        val mDialogueLevels = LevelLockDialog()
        mDialogueLevels.iDialogSingle = this@MainActivity
        mDialogueLevels.show(supportFragmentManager, "SubCategory Activity")
    }

    override fun OnItemSuccessfullyPurchased() {
        Log.d("IAP", "OnItemSuccessfullyPurchased()")
        // Removes the banner and hides the purchase buttons as soon as the purchase callback
        // arrives.
        removeBanner()
        Log.d("IAP", "layoutAccordingToItemPurchased()")
        layoutAccordingToItemPurchased()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor from the base class gets the result first; only results it does
        // not handle go to the default handling.
        if (billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("IAP", "onActivityResult() for billingProcessor")
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back on the start screen asks for confirmation through the exit dialog instead of
        // closing the activity.
        showExitDialog("", getString(R.string.exit_dialoge_home_message))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Shows the layout that setOrientation hid while it waited for the requested rotation.
        findViewById<RelativeLayout>(R.id.layout_main_activity).visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        firebaseAnalyticsInstance()
        // Must come before setLayoutData and setBackgroundMusic, which read mRootManifest with !!.
        setOrientation()
        FirebaseAnalyticsTracking.removeAll()
        ImageUtility().imageViewPlayAnimation(findViewById<ImageView>(R.id.startIv))
        setOnIItemPurchased(this)
        setLayoutData()
        setBackgroundMusic(mRootManifest!!.audio)

        // Start the screen saver
        (application as App).initScreenSaver()
    }

    override fun onResume() {
        super.onResume()
        checkForBannerAd()
        // Rechecked on every resume so that a purchase made on another screen hides the buttons
        // here too.
        layoutAccordingToItemPurchased()

        // Set background music
        setBackgroundMusic(mRootManifest?.audio)
        FirebaseAnalyticsTracking.removeAll()
        findViewById<ImageView>(R.id.muteUnMuteIvMain).setForMuteImage(this@MainActivity, mRootManifest!!.audio)
    }

    fun downloadZip(version: Int) {
        try {
            // For version 3 this requests BASE_URL_ASSETS + the app folder name + "3.zip" and
            // saves it as "3.zip" in fileDirectoryPath().
            val zipRemoteUrl = ApiClient.BASE_URL_ASSETS + Constants.getAppFolderName(packageName) + version + ".zip"
            val extractedFolderPath = version.toString()
            val fileName = "$extractedFolderPath.zip"
            val filePath = fileDirectoryPath() + fileName

            mProgressDialog?.setMessage(getString(R.string.initiating_download))
            // Cancelling stops the transfer, deletes the partial zip, and continues to the module
            // UI without the success toast, still recording today's date.
            mProgressDialog?.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel_download)) { _, _ ->
                if (mDownloadId != null) {
                    PRDownloader.cancel(mDownloadId!!)
                    mFileHelper?.deleteFile(filePath)

                    AppUtility.showToast(this@MainActivity, getString(R.string.cancelled))
                    showSuccessAndNavigateToModuleUI(false)
                } else {
                    AppUtility.showToast(this@MainActivity, getString(R.string.some_unknown_error))
                }
            }
            // The cancel button is shown again for each version in the chain, because the
            // finishing and extraction steps hide it.
            mProgressDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.visibility = View.VISIBLE
            mProgressDialog?.show()

            // The returned id is kept so the cancel button can stop this transfer.
            mDownloadId = mFileHelper?.download(url = zipRemoteUrl, fileName = fileName, listener = object: IDownloadListener {
                override fun onProgress(progressPercent: Int, progressSize: String) {
                    mProgressDialog?.setMessage(getString(R.string.downloading) + " ($progressPercent%)\n$progressSize")
                }

                override fun onError(responseCode: Int?, errorMsg: String) {
                    val lastVersion = SharedPrefManager.getInstance(this@MainActivity).getIntegerByKey("last_version", 1)
                    // A 404 means no further version exists. last_version is re-read here, so
                    // after version n is extracted, a 404 on n + 1 passes the check and ends the
                    // chain with the success message.
                    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND && version >= lastVersion) {
                        mProgressDialog?.setMessage(getString(R.string.finishing_up))
                        mProgressDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.visibility = View.GONE
                        // A 500 ms pause leaves the finishing message on screen before the dialog
                        // closes and navigation starts.
                        Handler().postDelayed({
                            showSuccessAndNavigateToModuleUI()
                        }, 500)
                    } else {
                        // Any other failure removes the partial zip; the dialog closes and the
                        // message is shown only when there is an error text.
                        mFileHelper?.deleteFile(filePath)

                        if (errorMsg.isNotEmpty()) {
                            mProgressDialog?.dismiss()
                            AppUtility.showToast(this@MainActivity, errorMsg)
                        }
                    }
                }

                override fun onFinish(filePath: String) {
                    Log.d("FileTAG", "Downloading finished")
                    onDownloadFinish(filePath, version)
                }
            })
        } catch (ex: Exception) {
            // Any exception while setting up the download closes the progress dialog, so the
            // screen does not stay blocked.
            ex.printStackTrace()
            mProgressDialog?.dismiss()
            Log.e("FileTAG", "downloadZip() Exception: --> $ex")
        }
    }

    /**
     * Runs after each zip has downloaded; it extracts the archive and, on success, moves on to the
     * next version.
     */
    fun onDownloadFinish(filePath: String, version: Int) {
        mProgressDialog?.setMessage(getString(R.string.extracting))
        // Cancel is hidden during extraction, because stopping the download no longer applies.
        mProgressDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.visibility = View.GONE
        doAsync {
            onComplete {
                mFileHelper?.extract(filePath) { isDone ->
                    if (isDone) {
                        Log.d("FileTAG", "Extraction done")
                        // last_version advances only after a successful extraction, so a failed
                        // version is requested again on the next update.
                        SharedPrefManager.getInstance(this@MainActivity).setIntegerForKey(version, "last_version")
                        Log.d("FileTAG", "Deleting file at '$filePath'")
                        mFileHelper?.deleteFile(filePath)
                        // Requests the next version; the chain continues until the server answers
                        // 404 or an error stops it.
                        downloadZip(version + 1)
                    } else {
                        // On a failed extraction the chain stops; the zip stays on disk and the
                        // stored version is left unchanged.
                        mProgressDialog?.dismiss()
                        Log.d("FileTAG", "Extraction failed due to some error")
                        AppUtility.showToast(this@MainActivity, getString(R.string.some_unknown_error))
                    }
                }
            }
        }
    }
}
