/*
 * Shows the app's learning modules as a grid, downloads missing or outdated module zips, and opens
 * a tapped module in the screen for its type. onCreate calls setOrientedLayout, which loads the
 * root and user manifests, creates the FileHelper and progress dialog, and fixes the orientation.
 * onResume and onConfigurationChanged then call initial, which binds the header views and builds
 * the list through initModuleLayout; subscribe builds first fetch moduleVersion.json and build the
 * list in onSuccess or onError. A tap goes through setAdapter's click lambda to a lock dialog,
 * straight to navigation, or through confirmDownloadModule, downloadModuleZip and
 * onDownloadFinish, which rebuilds the list and replays the tap.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.downloader.PRDownloader
import com.google.gson.Gson
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ContentActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleSubCategoryAcivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.callbacks.IExplosionAnimListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.customViews.explosionView.ExplosionField
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.ModulueType
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.helper.RecyclerScrollHelper
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.ModuleVersion
import com.prirara.funracecaractivitygames.models.ModuleVersions
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.network.ApiClient
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import java.io.File
import java.io.Serializable

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

/**
 * Acts as its own purchase listener (OnItemSuccessfullyPurchased) and as the LevelLockDialog's
 * iDialogSingle; onSuccess and onError receive results for the moduleVersion.json request.
 */
class ModuleActivity : BaseActivity(), IItemPurchased,
    IAdClickListener {
    /**
     * Assigned in setOrientedLayout; the many !! reads elsewhere require that to have run first,
     * which onCreate ensures.
     */
    var mRootManifest: Manifest? = null
    /**
     * Read with !! by getLockedItems, so it must be loaded before setUpModuleLayout runs.
     */
    var mUserManifest: UserModel? = null
    private var mFileHelper: FileHelper? = null
    /**
     * Created non-cancelable in setOrientedLayout and reused for every download; whether it is
     * showing is also what isDownloadInProgress reports.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * File name under Assets for the back button, chosen in initial.
     */
    private var backImage: String = ""
    /**
     * Id returned by FileHelper.download and used by the cancel button; it can become null when
     * mFileHelper is null, because of the safe call.
     */
    private var mDownloadId: Int? = -1
    /**
     * Remote module versions; set by onSuccess, cleared by onError, passed to the adapter and
     * searched by moduleId on every tap.
     */
    var mModuleVersions: ModuleVersions? = null
    /**
     * Adapter position of the last tapped item, -1 before any tap; used to scroll back after a
     * rebuild and to replay the tap after a download.
     */
    private var mCurrentModulePos: Int = -1

    companion object {
        /**
         * Shared through the companion so getAppName works from outside the activity; it stays
         * empty until initial copies the manifest title into it.
         */
        var APP_NAME: String = ""

        fun getAppName(): String = APP_NAME
    }

    /**
     * Set by setOrientedLayout to 3 for landscape and 2 for portrait, and read when setAdapter
     * creates the GridLayoutManager.
     */
    private var mGridColumnCount = 3
    private fun confirmDownloadModule(
        view: View?,
        item: CarouselModel,
        isUpdate: Boolean
    ) {
        // The same dialog serves fresh downloads and updates; only the message string differs.
        val message: String = if (!isUpdate) getString(R.string.confirm_download_module)
        else getString(R.string.confirm_download_update_module)
        // The first callback only closes the dialog for a fresh download, but for an update it
        // still opens the installed copy. The second callback starts the download.
        showYesNoAlertDialog(item.itemText, message, {
            it.cancel()
            if (isUpdate)
                explodeAndNavigate(view, item)
        }, {
            it.cancel()
            downloadModuleZip(item, isUpdate)
        })
    }

    private fun downloadModuleZip(item: CarouselModel, isUpdate: Boolean) {
        try {
            // Updates come from a separate Update folder. For moduleId "m1" the URL ends in
            // "Module/Update/m1.zip" instead of "Module/m1.zip".
            val zipUrl = if (isUpdate) {
                ApiClient.BASE_URL_ASSETS + Constants.getAppFolderName(packageName) + "Module/Update/${item.moduleId}.zip"
            } else {
                ApiClient.BASE_URL_ASSETS + Constants.getAppFolderName(packageName) + "Module/${item.moduleId}.zip"
            }
            // The zip is saved into, and later extracted into, a directory named after the module.
            // For "m1" that is fileDirectoryPath() + "m1", holding "m1.zip".
            val dirSavePath = "${fileDirectoryPath()}${item.moduleId}"
            val zipName = "${item.moduleId}.zip"

            mProgressDialog?.setMessage(getString(R.string.initiating_download))
            // The dialog is non-cancelable, so this button is the only way to stop a download. It
            // cancels the transfer through PRDownloader and removes the partial directory.
            mProgressDialog?.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.cancel_download)
            ) { _, _ ->
                if (mDownloadId != null) {
                    PRDownloader.cancel(mDownloadId!!)
                    mFileHelper?.deleteDir(File(dirSavePath))
                    AppUtility.showToast(this, getString(R.string.cancelled))
                } else
                    AppUtility.showToast(this, getString(R.string.some_unknown_error))
            }
            // AlertDialog.getButton can return null before the dialog is first shown, so this may
            // be skipped on the first download. On later downloads it brings back the button that
            // onDownloadFinish hid.
            mProgressDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.VISIBLE
            mProgressDialog?.show()

            // Clears any leftover directory from an earlier or cancelled attempt before new files
            // are written there.
            mFileHelper?.deleteDir(File(dirSavePath))
            mDownloadId = mFileHelper?.download(zipUrl, dirSavePath, zipName,
                object : IDownloadListener {
                    override fun onFinish(filePath: String) {
                        Log.d("FileTAG", "Downloading finished")
                        // Extraction goes into the same directory the zip was saved to.
                        onDownloadFinish(filePath, dirSavePath)
                    }

                    override fun onProgress(progressPercent: Int, progressSize: String) {
                        // The percent and the size text are shown as the downloader reports them,
                        // on two lines.
                        mProgressDialog?.setMessage(
                            getString(R.string.downloading) +
                                    " (${progressPercent}%)\n${progressSize}"
                        )
                    }

                    override fun onError(responseCode: Int?, errorMsg: String) {
                        // Partial files are always removed. The dialog is dismissed and a toast
                        // shown only when errorMsg is non-empty.
                        mFileHelper?.deleteDir(File(dirSavePath))
                        if (errorMsg.isNotEmpty()) {
                            mProgressDialog?.dismiss()
                            AppUtility.showToast(this@ModuleActivity, errorMsg)
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // A failure while setting up the download closes the dialog so the screen is not left
            // blocked.
            e.printStackTrace()
            mProgressDialog?.dismiss()
            Log.e("FileTAG", "downloadModuleZip() Exception: --> $e")
        }
    }

    private fun explodeAndNavigate(view: View?, carouselItem: CarouselModel) {
        // With no view to animate, for example after a replayed tap whose row is not laid out yet,
        // navigation happens at once. Otherwise it waits for the explosion's onAnimEnd. The
        // selection sound plays right away in both cases.
        if (view == null) {
            typeOfModuleSelected(carouselItem)
            MusicUtility(this).onSelection()
        } else {
            ExplosionField.attach2Window(this, object : IExplosionAnimListener {
                override fun onAnimEnd() {
                    typeOfModuleSelected(carouselItem)
                }
            }).explode(view)
            MusicUtility(this).onSelection()
        }
    }

    /**
     * Returns the groupId of the first locked entry whose moduleId contains this module's id and
     * whose main item is locked. The groupId == null test keeps later matches from overwriting it.
     * A null result means the module is not locked.
     */
    private fun getLockedItems(item: ModuleManifest): String? {
        var groupId: String? = null
        mUserManifest!!.lockedItems.forEach {
            val lockedId = it.moduleId
            if (lockedId.contains(item.moduleId) && (it.isMainItemLocked) && groupId == null) {
                groupId = it.groupId
            }
        }
        return groupId
    }

    private fun initModuleLayout() {
        // Subscribe builds need remote versions before building the list. While the download
        // dialog is showing the list is left alone, because onDownloadFinish rebuilds it itself.
        if (isSubscribeApp()) {
            if (!isDownloadInProgress())
                initModuleVersions()
        } else {
            setUpModuleLayout()
        }
    }

    private fun initModuleVersions() {
        try {
            val letestJsonUrl =
                "${ApiClient.BASE_URL_ASSETS}${Constants.getAppFolderName(packageName)}Module/moduleVersion.json"
            val moduleVersionsCaller = ApiClient.getApiAssetsClient().getModuleVersions(letestJsonUrl)
            // The "moduleVersion.json" tag given here is the endPoint that onSuccess and onError
            // match on.
            getApiCaller(this).callService(
                moduleVersionsCaller,
                "moduleVersion.json"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("SubscribeTAG", "getModuleVersions() Exception: --> $e")
        }
    }

    /**
     * Runs again on every onResume and configuration change: it rebinds the listeners, reloads the
     * images, re-tracks the screen and rebuilds the list.
     */
    private fun initial() {
        val parentSectionIv = findViewById<ImageView>(R.id.parentSectionIv)
        setParentSectionImage(parentSectionIv)
        findViewById<ImageView>(R.id.parentSectionIv).setOnClickListener {
            openParentSection()
        }

        APP_NAME = mRootManifest!!.moduleTitle.name

        // defaultBackContentImage only decides the branch; when it is set, the image name comes
        // from intro.previousButton instead.
        backImage =
        if (mRootManifest!!.defaultBackContentImage == null)
            "icon-back.png"
        else mRootManifest!!.intro.previousButton.image


        val backIv = findViewById<ImageView>(R.id.backIv)
        backIv.setImageFromFile("${fileDirectoryPath()}Assets/${backImage}")
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.layout_activity_module)
            .setBackgroundFromFile(
                mRootManifest!!.bgImage
            )
        // titleStyle is read with !!, so a manifest without a style throws here.
        findViewById<TextView>(R.id.moduleTitleTV).setStyle(
            mRootManifest?.moduleTitle?.name ?: "", mRootManifest?.style?.titleStyle!!)
        findViewById<ImageView>(R.id.muteUnMuteIv)
            .setForMuteImage(this, mRootManifest!!.audio)
        // Called before firebaseAnalytics is passed to screenTracking on the next line.
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking(
            "Module_Name",
            APP_NAME,
            true,
            firebaseAnalytics
        )
        initModuleLayout()
    }

    private fun isDownloadInProgress(): Boolean {
        // Uses !!, so this requires setOrientedLayout to have created the dialog.
        return mProgressDialog?.isShowing!!
    }

    private fun moveToFillInTheBlank(item: CarouselModel) {
        // Relative path "Module/<id>/", stored on the category as rootPath and also passed on
        // separately.
        val semiPath = "Module/${item.moduleId}/"
        item.moduleCategory?.rootPath = semiPath
        FillInTheBlankCategoryActivity.navigateToMe(
            this, item.moduleCategory!!, semiPath
        )
    }

    private fun moveToHtmlModule(item: CarouselModel) {
        val moduleCategory: ModuleCategory = item.moduleCategory!!
        // Content is always read from the first category's file, even when the category list
        // screen is opened instead.
        val path =
            "Module/${moduleCategory.moduleId}/${moduleCategory.categories[0].filePath}"
        val mModuleContent = moduleContent(path, this)
        // There are three routes. Several categories open the category list. One category with
        // several contents opens the sub-category list at index 0. Otherwise the single content
        // opens directly. Example: one category holding 3 contents goes to
        // ModuleSubCategoryAcivity.
        if (moduleCategory.categories.size > 1) {
            ModuleCategoryActivity.navigateToMe(this, moduleCategory)
        } else {
            if (mModuleContent.contents.size > 1) {
                ModuleSubCategoryAcivity.navigateToMe(
                    this, mModuleContent,
                    moduleCategory, 0
                )
            } else {
                ContentActivity.navigateToMe(
                    this,
                    mModuleContent,
                    moduleCategory.moduleId,
                    moduleCategory.categories[0].categoryName,
                    0,
                    moduleCategory.isScreenShotEnabled
                )
            }
        }
    }

    private fun moveToMatchingModule(item: CarouselModel) {
        val path = "Module/${item.moduleId}/${
            item.moduleCategory!!.categories[0].filePath
        }"
        val mModuleContent = moduleContent(path, this)
        // Same as the HTML route, except that a single category always opens the sub-category
        // list, even with one content.
        if (item.moduleCategory!!.categories.size > 1) {
            ModuleCategoryActivity.navigateToMe(this, item.moduleCategory!!)
        } else {
            ModuleSubCategoryAcivity.navigateToMe(
                this, mModuleContent,
                item.moduleCategory!!, 0
            )
        }
    }

    private fun moveToQuiz(item: CarouselModel) {
        val semiPath = "Module/${item.moduleId}/"
        Intent(this, QuizCategoryActivity::class.java).run {
            // The cast needs a non-null value, so a null moduleQuizCategory throws.
            // setUpModuleLayout fills it only for QUIZ modules whose files exist. "module_module"
            // and "semi_path" are the keys the receiving activity must read.
            putExtra("module_module", item.moduleQuizCategory as Serializable)
            putExtra("semi_path", semiPath)
            startActivity(this)
        }
    }

    private fun onDownloadFinish(filePath: String, dirExtractPath: String) {
        // The cancel button is hidden because cancelling now would only stop a finished transfer
        // while extraction is running.
        mProgressDialog?.setMessage(getString(R.string.finishing_up))
        mProgressDialog?.getButton(
            DialogInterface.BUTTON_POSITIVE
        )?.visibility = View.GONE
        mFileHelper?.extract(filePath, dirExtractPath) { success ->
            if (success) {
                Log.d("FileTAG", "Extraction done")
                // Copying runs off the main thread. The extracted Assets and Module folders are
                // merged into the shared root folders that fileDirectoryPath()-based paths read
                // from.
                doAsync {
                    Log.d("FileTAG", "Now copying Assets & Module content to root")
                    val fromAssetDir = File("${dirExtractPath}/Assets/")
                    val toAssetDir = File("${fileDirectoryPath()}Assets/")
                    mFileHelper?.copyDirs(fromAssetDir, toAssetDir)

                    val fromModuleDir = File("${dirExtractPath}/Module/")
                    val toModuleDir = File("${fileDirectoryPath()}Module/")
                    mFileHelper?.copyDirs(fromModuleDir, toModuleDir)
                    // The onComplete block is posted back to the UI thread, which it needs because
                    // it touches views.
                    onComplete {
                        Log.d("FileTAG", "Copy work done")
                        Log.d("FileTAG", "Deleting directory at '$dirExtractPath'")
                        mFileHelper?.deleteDir(File(dirExtractPath))
                        mProgressDialog?.dismiss()
                        AppUtility.showToast(this@ModuleActivity, getString(R.string.download_completed))
                        // The rebuilt list now finds the module's json, so the item gets its
                        // category data and, in subscribe builds, its new local version.
                        setUpModuleLayout()
                        // Finds the row of the tapped item to replay the tap. The view can be null
                        // if the new adapter has not laid out that row yet; explodeAndNavigate
                        // then navigates without the animation.
                        val view = (findViewById<RecyclerView>(R.id.list_horizontal)
                            ?.findViewHolderForLayoutPosition(mCurrentModulePos)
                                as? GeneralModuleAdapter.GeneralModuleViewHolder)?.itemView
                        (
                                findViewById<RecyclerView>(R.id.list_horizontal)?.adapter
                                        as? GeneralModuleAdapter
                                )?.invokeClick(view, mCurrentModulePos)
                    }
                }
            } else {
                // On a failed extraction the extracted directory is left in place, and the tap is
                // not replayed.
                mProgressDialog?.dismiss()
                Log.d("FileTAG", "Extraction failed due to some error")
                AppUtility.showToast(this, getString(R.string.some_unknown_error))
            }
        }
    }

    private fun setAdapter(list: ArrayList<CarouselModel>) {
        val adapter = GeneralModuleAdapter(
            this,
            this,
            list,
            mRootManifest!!,
            mModuleVersions
        ) { view, carouselItem, pos ->
            mCurrentModulePos = pos
            // Logs "type,text" for analytics, for example "QUIZ,Colors", and only when the type is
            // non-null.
            carouselItem.itemType?.let { FirebaseAnalyticsTracking.append(it + "," + carouselItem.itemText) }
            // Locked items open the purchase dialog unless the user has already bought the unlock.
            if (carouselItem.lockedGroupId != null && !isItemPurchased()) {
                MusicUtility(this).onSelection()
                LevelLockDialog(rootManifest(this)).apply {
                    iDialogSingle = this@ModuleActivity
                }.show(supportFragmentManager, "Module Activity")
            } else {
                try {
                    // Example: local version 1, remote version 2, files present → the update
                    // prompt appears. Files absent → no update is reported and the user is asked
                    // to download. Files present and versions equal → the module opens directly.
                    val isUpdateAvailable = isModuleUpdateAvailable(
                        mModuleVersions?.moduleVersions?.firstOrNull {
                            it.moduleId == carouselItem.moduleId
                        },
                        carouselItem
                    )
                    if (checkIfModuleFileExists(carouselItem.moduleId) && !isUpdateAvailable)
                        explodeAndNavigate(view, carouselItem)
                    else
                        confirmDownloadModule(view, carouselItem, isUpdateAvailable)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppUtility.showToast(this, getString(R.string.some_unknown_error))
                    Log.e("SubscribeTAG", "setAdapter() Exception: --> $e")
                }
            }
        }
        findViewById<RecyclerView>(
            R.id.list_horizontal
        ).adapter = adapter
        // The layout manager is replaced on every rebuild, so a change to mGridColumnCount takes
        // effect here.
        findViewById<RecyclerView>(R.id.list_horizontal)
            .layoutManager = GridLayoutManager(this, mGridColumnCount)
        // Keeps the list at the last tapped item after a purchase, a rotation or a download
        // rebuild.
        if (mCurrentModulePos >= 0) {
            findViewById<RecyclerView>(R.id.list_horizontal).scrollToPosition(mCurrentModulePos)
        }
    }

    private fun setOrientedLayout() {
        // Must run before anything else in the activity: every other method depends on these
        // manifests, the file helper and the dialog.
        mRootManifest = rootManifest(this)
        mUserManifest = userManifest(this)
        mFileHelper = FileHelper(this)
        mProgressDialog = ProgressDialog(this).apply {
            setTitle(getString(R.string.please_wait))
            setCancelable(false)
        }

        this.resources.run {
            // When the current orientation differs from the manifest's, the request below will
            // rotate the screen. For landscape the layout stays hidden until
            // onConfigurationChanged shows it; for portrait it is shown at once.
            if (configuration.orientation != AppUtility.getIntOrientation(
                    mRootManifest!!.appOrientation
                )
            ) {
                findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.INVISIBLE
                requestedOrientation = if (mRootManifest?.appOrientation != null &&
                    mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)
                ) {
                    mGridColumnCount = 3
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
                    mGridColumnCount = 2
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                // The orientation already matches, so it is only pinned. Landscape also adjusts
                // the list margin right away.
                if (mRootManifest?.appOrientation != null &&
                    mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)
                ) {
                    mGridColumnCount = 3
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    setCategoryListMargin()
                } else {
                    mGridColumnCount = 2
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
            }
        }
    }

    internal fun setUpModuleLayout() {

        try {
            val moduleManifestList = ArrayList<CarouselModel>()
            // Each sequence entry's string form names a module manifest, and one carousel item is
            // built per entry in sequence order.
            mRootManifest!!.sequence.forEach {
                val manifest = moduleManifest("$it", this)
                moduleManifestList.add(
                    if (!isSubscribeApp()) {
                        // The non-subscribe call leaves out moduleVersion. isModuleUpdateAvailable
                        // treats a null version as 1.
                        CarouselModel(
                            manifest.moduleName,
                            manifest.moduleType,
                            manifest.moduleId,
                            manifest.moduleDesc,
                            "${fileDirectoryPath()}Assets/${manifest.moduleIcon}",
                            "${fileDirectoryPath()}Assets/${manifest.cellImage}",
                            getLockedItems(manifest),
                            if (checkIfModuleFileExists(manifest.moduleId) && manifest.moduleType == ModulueType.QUIZ) {
                                moduleQuizCategory(
                                    "$it",
                                    manifest.moduleId,
                                    this
                                )[0]
                            } else {
                                null
                            },
                            if (checkIfModuleFileExists(manifest.moduleId) && (manifest.moduleType == ModulueType.HTML
                                ||
                                manifest.moduleType == ModulueType.MATCHING
                                ||
                                manifest.moduleType == ModulueType.BLANK)
                            ) {
                                moduleCategory("$it", manifest.moduleId, this)
                            } else null
                        )
                    } else {
                        CarouselModel(
                            manifest.moduleName,
                            manifest.moduleType,
                            manifest.moduleId,
                            manifest.moduleDesc,
                            "${fileDirectoryPath()}Assets/${manifest.moduleIcon}",
                            "${fileDirectoryPath()}Assets/${manifest.cellImage}",
                            getLockedItems(manifest),
                            if (checkIfModuleFileExists(manifest.moduleId) &&
                                manifest.moduleType == ModulueType.QUIZ
                            ) {
                                moduleQuizCategory(
                                    "$it",
                                    manifest.moduleId,
                                    this
                                )[0]
                            } else {
                                null
                            },
                            if (checkIfModuleFileExists(manifest.moduleId)
                                &&
                                (manifest.moduleType == ModulueType.HTML
                                        ||
                                        manifest.moduleType == ModulueType.MATCHING
                                        ||
                                        manifest.moduleType == ModulueType.BLANK)
                            ) {
                                moduleCategory("$it", manifest.moduleId, this)
                            } else null,
                            manifest.moduleVersion
                        )
                    }
                )
            }
            setAdapter(moduleManifestList)
            RecyclerScrollHelper(
                findViewById<RecyclerView>(R.id.list_horizontal),
                findViewById(R.id.iv_scroll_down)
            )
        } catch (e: Exception) {
            // Any failure while building leaves the previous list, or none, and shows a generic
            // error toast.
            e.printStackTrace()
            AppUtility.showToast(this, getString(R.string.some_unknown_error))
            Log.e("SubscribeTAG", "setUpModuleLayout() Exception: --> $e")
        }
    }

    private fun typeOfModuleSelected(carouselItem: CarouselModel) {
        // Each known type runs the interstitial ad check before navigating. A null or unlisted
        // type does nothing.
        when (carouselItem.itemType) {
            ModulueType.HTML -> {
                checkInterstitialAds()
                moveToHtmlModule(carouselItem)
            }
            ModulueType.QUIZ -> {
                checkInterstitialAds()
                moveToQuiz(carouselItem)
            }
            ModulueType.MATCHING -> {
                checkInterstitialAds()
                moveToMatchingModule(carouselItem)
            }
            ModulueType.BLANK -> {
                checkInterstitialAds()
                moveToFillInTheBlank(carouselItem)
            }
        }
    }

    override fun OnItemSuccessfullyPurchased() {
        // Redraws the rows and removes the banner. The margin is re-applied once the banner is
        // gone. The click lambda's isItemPurchased check then lets locked items open.
        findViewById<RecyclerView>(R.id.list_horizontal).adapter!!.notifyDataSetChanged()
        removeBanner()
        setCategoryListMargin()
    }

    fun checkIfModuleFileExists(moduleId: String?): Boolean {
        var result = false
        try {
            // A module counts as installed only when "Module/<id>/<id>.json" exists as a regular
            // file; for "m7" that is Module/m7/m7.json. Any exception gives false.
            val jsonPath = "${fileDirectoryPath()}Module/$moduleId/$moduleId.json"
            val jsonFile = File(jsonPath)
            if (jsonFile.exists() && jsonFile.isFile) {
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun isModuleUpdateAvailable(
        moduleVersionItem: ModuleVersion?,
        carouselItem: CarouselModel
    ): Boolean {
        // Both versions default to 1 when absent. Example: remote 3 and local 2 with the same id
        // and files on disk give true. Without files the result is false, because a missing module
        // is offered as a download instead.
        val localVersion = carouselItem.moduleVersion ?: 1
        val letestVersion = moduleVersionItem?.moduleVersion ?: 1
        val isSameModuleIdAndNewVersion =
            moduleVersionItem?.moduleId == carouselItem.moduleId && letestVersion > localVersion
        val isDirectoryAvialable = checkIfModuleFileExists(carouselItem.moduleId)
        val final = (isSameModuleIdAndNewVersion && isDirectoryAvialable)
        Log.d("SubscribeTAG", "moduleVersionItem: [${moduleVersionItem?.moduleId} -> $letestVersion]")
        Log.d("SubscribeTAG", "carouselItem: [${carouselItem.moduleId} -> $localVersion]")
        Log.d("SubscribeTAG", "isModuleUpdateAvailable: [${isSameModuleIdAndNewVersion} && ${isDirectoryAvialable}] = $final")
        return final
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Purchase flow results go to the billing processor first. Only results it does not handle
        // reach the default handling.
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Closes this activity after the default back handling.
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            // The margin is adjusted only for landscape.
            if (it.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setCategoryListMargin()
            }
        }
        // Shows the layout that setOrientedLayout hid while the landscape rotation was pending.
        findViewById<RelativeLayout>(R.id.layout_activity_module)
            .visibility = View.VISIBLE
        initial()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setOrientedLayout must come before setBackgroundMusic, which reads mRootManifest with
        // !!. The list itself is built later, when onResume calls initial.
        setContentView(R.layout.activity_category)
        setOrientedLayout()
        setOnIItemPurchased(this)
        checkForAds()
        setBackgroundMusic(mRootManifest!!.audio)
    }

    override fun onError(error: String?, endPoint: String?) {
        when (endPoint) {
            "moduleVersion.json" -> {
                // A failed version fetch still builds the list. With no version data, the version
                // check never reports an update when the carousel item has a moduleId.
                mModuleVersions = null
                setUpModuleLayout()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setCategoryListMargin()
        setBackgroundMusic(mRootManifest?.audio)
        findViewById<ImageView>(R.id.muteUnMuteIv).setForMuteImage(
            this, mRootManifest!!.audio
        )
        checkForAds()
        if (isSubscribeApp()) {
            // Skips the rebuild while a download is showing, so that returning to the screen does
            // not start a second version fetch mid-download.
            if (!isDownloadInProgress())
                initial()
        } else {
            initial()
        }
    }

    override fun onSuccess(body: String?, endPoint: String?) {
        when (endPoint) {
            "moduleVersion.json" -> {
                // Gson returns null for a null body, which leaves mModuleVersions null, as onError
                // does.
                mModuleVersions = Gson().fromJson(body, ModuleVersions::class.java)
                setUpModuleLayout()
            }
        }
    }

}
