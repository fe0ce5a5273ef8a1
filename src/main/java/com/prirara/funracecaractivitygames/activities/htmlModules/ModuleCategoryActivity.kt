/*
 * Shows the categories of one module as a grid and, when one is tapped, opens either an HTML
 * content screen or a matching game. onCreate reads the ModuleCategory from the intent and the
 * root manifest, then picks the column count and requested orientation. onResume and
 * onConfigurationChanged both call initialize, which wires the back, mute and parent-section
 * buttons and rebuilds the grid. A tap plays an explosion animation and then goes to
 * typeOfModuleSelected, which reads the module manifest loaded by setupCarouselLayout, so
 * initialize must have run before any tap is handled.
 */
package com.prirara.funracecaractivitygames.activities.htmlModules

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.matchingActivity.MatchingActivity
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IExplosionAnimListener
import com.prirara.funracecaractivitygames.customViews.explosionView.ExplosionField
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.ModulueType
import com.prirara.funracecaractivitygames.helper.RecyclerScrollHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchingModule
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import kotlinx.android.synthetic.main.activity_category.*

class ModuleCategoryActivity : BaseActivity(), IAdClickListener {

    // File name under Assets/ for the back button, chosen again on every initialize call.
    private var backImage: String = ""
    private var mModuleCategoryModel: ModuleCategory? = null
    private var mRootManifest: Manifest? = null
    private var mMainModuleManifest: ModuleManifest? = null
    // Read only when setAdapter builds the GridLayoutManager: 3 for landscape apps, 2 for portrait
    // ones.
    private var mGridColumnCount: Int = 3

    // Needs the ModuleCategory extra that navigateToMe puts in the intent, because the cast is
    // non-null; it also fills mRootManifest, which later code reads with !!.
    private fun fetchDataAndSetOrientedLayout() {

        mModuleCategoryModel = intent.getSerializableExtra(ARG_MODULE_MODEL) as ModuleCategory

        mRootManifest = rootManifest(this)

        // The result depends on the manifest setting more than the current screen: any
        // appOrientation that is not exactly AppOrientation.LANDSCAPE (the match is
        // case-sensitive, and null counts as no match) gives a portrait lock with 2 columns. A
        // landscape setting gives a landscape lock with 3 columns.
        if (resources.configuration.orientation
            == Configuration.ORIENTATION_LANDSCAPE
        ) {
            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                    AppOrientation.LANDSCAPE,
                    ignoreCase = false
                )
            ) {
                mGridColumnCount = 3
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                setCategoryListMargin()
                layout_activity_module.visibility = View.VISIBLE

            } else {
                // The grid is hidden first and shown again in the portrait branch. When a
                // landscape app starts on a portrait screen, it stays hidden while the requested
                // rotation is pending, so it is not drawn in the wrong shape.
                layout_activity_module.visibility = View.INVISIBLE

                if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                        AppOrientation.LANDSCAPE,
                        ignoreCase = false
                    )
                ) {
                    mGridColumnCount = 3
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    layout_activity_module.visibility = View.VISIBLE
                    mGridColumnCount = 2
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            layout_activity_module.visibility = View.INVISIBLE

            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                    AppOrientation.LANDSCAPE,
                    ignoreCase = false
                )
            ) {
                mGridColumnCount = 3
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                layout_activity_module.visibility = View.VISIBLE
                mGridColumnCount = 2
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    // After a rotation, the margin is applied again for landscape, the hidden grid is made
    // visible, and the whole screen is rebuilt through initialize.
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if ((newConfig != null)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setCategoryListMargin()
            }
        }

        layout_activity_module.visibility = View.VISIBLE
        initialize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        fetchDataAndSetOrientedLayout()
    }

    // initialize runs on every resume, so the adapter and click listeners are rebuilt each time
    // the user comes back to this screen.
    override fun onResume() {
        super.onResume()

        setCategoryListMargin()
        setBackgroundMusic(mRootManifest?.audio)
        checkForAds()
        initialize()
        muteUnMuteIv.setForMuteImage(this, mRootManifest!!.audio)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun initialize() {
        setParentSectionImage(parentSectionIv)
        parentSectionIv.setOnClickListener {
            openParentSection()
        }
        setBackgroundMusic(mRootManifest!!.audio)
        setupCarouselLayout()

        // The intro previous-button image is used only when the manifest has a
        // defaultBackContentImage; otherwise the path falls back to, for example,
        // fileDirectoryPath() + "Assets/icon-back.png".
        backImage =
            if (mRootManifest!!.defaultBackContentImage != null) {
                mRootManifest!!.intro.previousButton.image
            } else {
                "icon-back.png"
            }
        backIv.setImageFromFile(fileDirectoryPath() + "Assets/" + backImage)
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            // Removes the trail entry that typeOfModuleSelected appends, which keeps the analytics
            // hierarchy in step with the screens the user backs out of.
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }

        moduleTitleTV.setStyle(
            mModuleCategoryModel!!.moduleTitle.name,
            mRootManifest!!.style.titleStyle
        )
        muteUnMuteIv.setForMuteImage(this, mRootManifest!!.audio)

        // Links the grid with the scroll-down arrow; a new helper is created on each initialize
        // call.
        RecyclerScrollHelper(list_horizontal, iv_scroll_down)
    }

    // position indexes categories in the same order as the grid items. A category whose content
    // file lists more than one entry opens the sub-category screen; otherwise ContentActivity
    // opens at content index 0.
    private fun moveToHtml(position: Int) {
        // Example: moduleId 7 with filePath "a.json" gives "Module/7/a.json".
        val fileContentPath =
            "Module/${mModuleCategoryModel?.moduleId}/${mModuleCategoryModel!!.categories[position].filePath}"
        val moduleModel = moduleContent(fileContentPath, this)

        if (moduleModel.contents.size > 1) {
            ModuleSubCategoryAcivity.navigateToMe(this, moduleModel, mModuleCategoryModel!!, position)
        } else {
            ContentActivity.navigateToMe(this,
                moduleModel,
                mModuleCategoryModel!!.moduleId,
                mModuleCategoryModel!!.categories[position].categoryName,
                0,
                mModuleCategoryModel!!.isScreenShotEnabled)
        }
    }

    // activityMatchingModules must be non-null for this content file. More than one module leads
    // to the sub-category screen; otherwise the game starts directly.
    private fun moveToMatching(position: Int) {
        val fileContentPath =
            "Module/" + mModuleCategoryModel?.moduleId + "/" + mModuleCategoryModel!!.categories[position].filePath
        val moduleModel = moduleContent(fileContentPath, this)

        if (moduleModel.activityMatchingModules!!.size > 1) {
            ModuleSubCategoryAcivity.navigateToMe(this,
                moduleModel,
                mModuleCategoryModel!!,
                position)
        } else {
                    // Locked modules are only offered once the purchase has been made
                    val activityMatchingModule: ArrayList<ActivityMatchingModule> = ArrayList()
                    for (assets in moduleModel.activityMatchingModules!!) {
                        // The purchase flag is checked for each item. If the only module is locked
                        // and nothing has been bought, MatchingActivity gets an empty list.
                        if (assets.lockedGroupId == null || SharedPrefManager.getInstance(this)
                                .getBooleanByKey("is_item_purchased")
                        ) {
                            activityMatchingModule.add(assets)
                        }
                    }
            // Example: moduleId 7 and categoryId 3 give "Module/7/activities/3/".
            val folderName = "Module/" + mModuleCategoryModel?.moduleId + "/" + "activities/" +
                    mModuleCategoryModel?.categories!![position].categoryId + "/"

            MatchingActivity.navigateToMe(this, folderName, 0, activityMatchingModule)
        }
    }

    // Also loads mMainModuleManifest, which typeOfModuleSelected needs. It builds one
    // CarouselModel per category in list order, so an adapter position matches the categories
    // index used by moveToHtml and moveToMatching.
    private fun setupCarouselLayout() {
        mMainModuleManifest =
            moduleManifest(mModuleCategoryModel!!.moduleId, this)
        layout_activity_module.setBackgroundFromFile(mRootManifest!!.bgImage)

        val carouselItems = arrayListOf<CarouselModel>()

        for (modulesData in mModuleCategoryModel!!.categories) {
            val carouselModel = CarouselModel(
                modulesData.categoryName,
                null,
                null,
                modulesData.categoryDesc,
                fileDirectoryPath() + "Assets/" + modulesData.categoryIcon,
                fileDirectoryPath() + "Assets/" + modulesData.cellImage,
                null,
                null,
                mModuleCategoryModel
            )
            carouselItems.add(carouselModel)
        }

        setAdapter(carouselItems)
    }

    private fun setAdapter(carouselItems: ArrayList<CarouselModel>) {

        // Navigation waits for the explosion animation to end. If attaching or exploding throws,
        // the selection runs at once without the animation, so the tap still navigates.
        val adapter =
            GeneralModuleAdapter(this, this, carouselItems, mRootManifest!!, null) { view, data, pos ->

                try {
                    val explosionField = ExplosionField.attach2Window(this, object : IExplosionAnimListener {
                        override fun onAnimEnd() {
                            typeOfModuleSelected(data, pos)
                        }
                    })
                    explosionField.explode(view)
                    MusicUtility(this).onSelection()
                } catch (e: Exception) {
                    e.printStackTrace()
                    typeOfModuleSelected(data, pos)
                }
            }

        list_horizontal.setHasFixedSize(true)
        list_horizontal.adapter = adapter
        // Uses the column count chosen in fetchDataAndSetOrientedLayout; a rotation handled in
        // place keeps the earlier value.
        list_horizontal.layoutManager = GridLayoutManager(this, mGridColumnCount)
    }

    // Appends the tapped item's text to the analytics trail, which backIv's handler later removes.
    // For HTML and MATCHING types, an interstitial ad check runs before navigation.
    fun typeOfModuleSelected(carouselItem: CarouselModel, pos: Int) {
        FirebaseAnalyticsTracking.append(carouselItem.itemText)

        when (mMainModuleManifest!!.moduleType) {
            ModulueType.HTML -> {
                checkInterstitialAds()
                moveToHtml(pos)
            }
            ModulueType.MATCHING -> {
                checkInterstitialAds()
                moveToMatching(pos)
            }
            // The trail entry is appended even for QUIZ, though no screen opens for that type.
            ModulueType.QUIZ -> {
                // Quiz modules are not opened from here
            }
        }
    }

    companion object {

        private const val ARG_MODULE_MODEL = "arg_module_model"

        /**
         * The ModuleCategory is stored under ARG_MODULE_MODEL and read back with
         * getSerializableExtra in fetchDataAndSetOrientedLayout.
         */
        fun navigateToMe(context: Context, moduleCategory: ModuleCategory) {
            val intent = Intent(context, ModuleCategoryActivity::class.java)
            intent.putExtra(ARG_MODULE_MODEL, moduleCategory)
            context.startActivity(intent)
        }
    }

}
