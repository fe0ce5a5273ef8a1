/*
 * Shows a grid of the items under one chosen category of a module and opens the tapped item in a
 * content screen or a matching screen, depending on the module manifest's type. navigateToMe puts
 * the content, the module category and the chosen index into the intent. onCreate reads them back
 * through setDataFromIntent and then sets orientation and column count. onResume and configuration
 * changes call initialize, which rebuilds the grid from the manifests. A tap checks the item's
 * lock group against a stored purchase flag and shows a lock dialog when it is locked; otherwise
 * an explosion animation plays before typeOfModuleSelected routes the tap.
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
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.customViews.explosionView.ExplosionField
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.ModulueType
import com.prirara.funracecaractivitygames.helper.RecyclerScrollHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchingModule
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Category
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleContent
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import kotlinx.android.synthetic.main.activity_category.*

class ModuleSubCategoryAcivity : BaseActivity(), IItemPurchased, IDialogSingle, IAdClickListener {

    // Category at mSelectedPositionMooduleCategory in mModuleCategory's list; its categoryId forms
    // part of the matching asset path.
    private var mCategory: Category? = null
    private var mSelectedPositionMooduleCategory: Int? = null
    private var mMainModuleManifest: ModuleManifest? = null
    private var mModuleCategory: ModuleCategory? = null
    private var mUserManifest: UserModel? = null
    private var mRootManifest: Manifest? = null
    private var moduleId: String? = null
    private var backImage: String = ""
    private var contentModule: ModuleContent? = null
    // Set by setOrientation: 3 when the app orientation is landscape, 2 otherwise. It is read only
    // when setAdapter builds the layout manager, so a change takes effect on the next initialize.
    private var mGridColumnCount = 3

    // Matches the user manifest's locked items on moduleId and a one-based subFolderNum string, so
    // grid position 0 matches subFolderNum "1". Returns the first match's groupId, or null when
    // nothing matches.
    private fun getLockedItems(position: Int): String? {
        var groupId: String? = null
        for (lockedItem in mUserManifest!!.lockedItems) {
            if (lockedItem.moduleId == moduleId && lockedItem.subFolderNum == (position + 1).toString()) {
                groupId = lockedItem.groupId
                break
            }
        }
        return groupId
    }

    // Gives true only for the two package names below, compared after a leading "com." is removed.
    // The result is passed on to ContentActivity.
    private fun isScreenshotEnable(): Boolean {
        return when (packageName.removePrefix("com.")) {
            "paid.prirara.mycoloringadventure" -> {
                true
            }
            "prirara.mycoloringadventure" -> {
                true
            }
            else -> {
                false
            }
        }
    }

    private fun moveToHtml(position: Int) {
        // Builds a new ModuleContent whose categoryTitle is the category title of the current content,
        // then hands it to ContentActivity with the selected category name.
        val contentCopy = ModuleContent(categoryTitle = contentModule!!.categoryTitle,
            backgroundImage = contentModule!!.backgroundImage,
            backgroundColor = contentModule!!.backgroundColor,
            carouselAudio = contentModule!!.carouselAudio,
            carousel = contentModule!!.carousel,
            style = contentModule!!.style,
            backgroundAudio = contentModule!!.backgroundAudio,
            contents = contentModule!!.contents,
            activityMatchingModules = contentModule!!.activityMatchingModules)

        // The category name is looked up at the index read from the intent, so that index must be
        // inside the module category list.
        ContentActivity.navigateToMe(this, contentCopy,moduleId!!,mModuleCategory?.categories!![mSelectedPositionMooduleCategory!!].categoryName, position, isScreenshotEnable())
    }

    private fun moveToMatching(position: Int) {
        val filteredList = ArrayList<ActivityMatchingModule>()
        // Items that carry a lockedGroupId are left out until the "is_item_purchased" flag is set,
        // so the tapped item is passed on by its index in the filtered list.
        contentModule!!.activityMatchingModules!!.forEach { activityMatchingModule ->
            if (activityMatchingModule.lockedGroupId == null || SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")) {
                filteredList.add(activityMatchingModule)
            }
        }
        // Gives "Module/<moduleId>/activities/<categoryId>/", which MatchingActivity receives as
        // the base path for the activity.
        val path = "Module/$moduleId/" + "activities/" + mCategory!!.categoryId + "/"
        // The tapped item is looked up in the filtered list. For example, with modules [A,
        // B(locked), C] and no purchase, the filtered list is [A, C], and tapping C at position 2
        // passes index 1.
        MatchingActivity.navigateToMe(this, path, filteredList.indexOf(contentModule!!.activityMatchingModules!![position]), filteredList)
    }

    // The click lambda receives the tapped view, its CarouselModel and its index. The index
    // matches the source list in contentModule because setupCarouselLayout adds items in that
    // list's order.
    private fun setAdapter(categories: ArrayList<CarouselModel>) {
        val generalModuleAdapter =
            GeneralModuleAdapter(this, this, categories, mRootManifest!!,
                moduleVersions = null) { view, item, i ->
                MusicUtility(this).onSelection()
                // An item counts as locked only when it has a lock group and the stored purchase
                // flag is false. The flag is read on every tap, not when the item is bound.
                if (item.lockedGroupId != null && !SharedPrefManager.getInstance(
                        this).getBooleanByKey("is_item_purchased")) {
                    MusicUtility(this).onSelection()
                    val levelLockDialog = LevelLockDialog()
                    // The dialog reports back through this activity as its IDialogSingle.
                    levelLockDialog.iDialogSingle = this
                    levelLockDialog.show(supportFragmentManager, "SubCategory Activity")
                } else {
                    try {
                        // Navigation waits for the animation's end callback. If attaching or
                        // starting the animation throws, the catch navigates at once, so the tap
                        // still leads somewhere.
                        ExplosionField.attach2Window(this,
                            object : IExplosionAnimListener {
                                override fun onAnimEnd() {
                                    typeOfModuleSelected(i)
                                }
                            }
                        ).explode(view)
                        MusicUtility(this).onSelection()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        typeOfModuleSelected(i)
                    }
                }
            }

        list_horizontal.setHasFixedSize(true)
        list_horizontal.adapter = generalModuleAdapter
        // GridLayoutManager takes the column count as it is at this call.
        list_horizontal.layoutManager = GridLayoutManager(this, mGridColumnCount)
    }

    // Get intent data
    private fun setDataFromIntent() {
        // Both casts are to non-null types, so they throw when an extra is missing; the screen has
        // to be started through navigateToMe.
        contentModule =
            intent.getSerializableExtra(ARG_CONTENT_OBJECT) as ModuleContent // content of the selected category
        mModuleCategory =
            intent.getSerializableExtra(ARG_MODULE_MODEL) as ModuleCategory // category data of the module
        // Falls back to 0 when the extra is absent.
        mSelectedPositionMooduleCategory =
            intent.getIntExtra(ARG_MODULE_MODEL_SELECTED_POSITION, 0) // position of the selected category
        moduleId = mModuleCategory?.moduleId
        mCategory = mModuleCategory?.categories!![mSelectedPositionMooduleCategory!!]
        // Both manifests are loaded once here, and every later step reads them with !!.
        mRootManifest = rootManifest(this)
        mUserManifest = userManifest(this)
    }

    // Set the Orientation of Subcategory Screen
    private fun setOrientation() {
        // There are three cases. Device and app both landscape gives 3 columns, margins and a
        // visible layout. Device not landscape but app landscape gives 3 columns and a hidden
        // layout while landscape is requested. Any other app orientation gives 2 columns, portrait
        // and a visible layout.
        if ((resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            && (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE)
        ) {
            mGridColumnCount = 3
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setCategoryListMargin()
            layout_activity_module.visibility = View.VISIBLE
        } else {

            // onConfigurationChanged makes the layout visible again once the rotation arrives.
            layout_activity_module.visibility = View.INVISIBLE
            if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
                mGridColumnCount = 3
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                mGridColumnCount = 2
                layout_activity_module.visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }


    // Cast the ModuleManifest for showing on the carousel layout
    private fun setupCarouselLayout() {
        // The module manifest is read again on every call. Its moduleType decides both the grid
        // items built here and the routing in typeOfModuleSelected.
        mMainModuleManifest = moduleManifest(moduleId!!, this)
        layout_activity_module.setBackgroundFromFile(mRootManifest!!.bgImage)

        val categories = ArrayList<CarouselModel>()
        when (mMainModuleManifest!!.moduleType) {
            ModulueType.HTML -> {
                // Each item's lock group is its own lockedGroupId, or the user manifest's group
                // for its index when that is null.
                for ((i, content) in contentModule!!.contents!!.withIndex()) {
                    categories.add(
                        CarouselModel(itemText = content.contentName,
                            itemType = null, moduleId = content.contentId.toString(),
                            itemDescText = content.contentDescription,
                            imagePath = fileDirectoryPath() + "Assets/" + content.icon,
                            backgroundImage = fileDirectoryPath() + "Assets/" + content.backgroundImage,
                            lockedGroupId = content.lockedGroupId ?: getLockedItems(i)))
                }
            }
            ModulueType.MATCHING -> {
                for ((i, matchingModule) in contentModule!!.activityMatchingModules!!.withIndex()) {
                    categories.add(
                        CarouselModel(itemText = matchingModule.contentName,
                            itemType = null, moduleId = matchingModule.activityId.toString(),
                            itemDescText = matchingModule.contentDescription,
                            imagePath = fileDirectoryPath() + "Assets/" + matchingModule.icon,
                            backgroundImage = fileDirectoryPath() + "Assets/" + matchingModule.backgroundImage,
                            lockedGroupId = matchingModule.lockedGroupId ?: getLockedItems(i)))
                }
            }
            // Nothing is added for QUIZ, so the grid is empty.
            ModulueType.QUIZ -> {
            }
        }
        setAdapter(categories)
    }

    // The function which handle the subCategory item selection and move screen according to selection
    fun typeOfModuleSelected(position: Int) {
        when (mMainModuleManifest!!.moduleType) {
            ModulueType.HTML -> {
                FirebaseAnalyticsTracking.append(contentModule?.contents?.get(position)!!.contentName)
                FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy",
                    "",
                    false,
                    firebaseAnalytics)
                // The interstitial check runs before the navigation call.
                checkInterstitialAds()

                moveToHtml(position)
            }

            ModulueType.MATCHING -> {
                FirebaseAnalyticsTracking.append(contentModule?.activityMatchingModules?.get(position)!!.contentName)
                checkInterstitialAds()

                moveToMatching(position)
            }
            ModulueType.QUIZ -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The superclass result handling runs only when the billing processor reports that it
        // did not handle the request.
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Margins are recomputed only for a landscape configuration. mGridColumnCount is not
        // recalculated here, so the grid keeps the count chosen in setOrientation when initialize
        // rebuilds it.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setCategoryListMargin()
        }
        layout_activity_module.visibility = View.VISIBLE
        initialize()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Rebinds every grid item after a purchase, then removes the banner and recomputes the list
    // margins.
    override fun OnItemSuccessfullyPurchased() {
        list_horizontal.adapter!!.notifyDataSetChanged()
        removeBanner()
        setCategoryListMargin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy",
            "",
            false,
            firebaseAnalytics)
        setDataFromIntent()
        setOrientation()
    }

    override fun onResume() {
        super.onResume()

        setCategoryListMargin()
        // The mute icon is set here and again inside initialize.
        muteUnMuteIv.setForMuteImage(this@ModuleSubCategoryAcivity, mRootManifest!!.audio)

        super.checkForAds()
        initialize()
    }

    companion object {
        private const val ARG_CONTENT_OBJECT = "arg_content_value"
        private const val ARG_MODULE_MODEL = "arg_module_model"
        private const val ARG_MODULE_MODEL_SELECTED_POSITION = "arg_selected_position"

        /**
         * Sets exactly the three extras that setDataFromIntent reads. The two model objects are
         * read back with getSerializableExtra.
         */
        fun navigateToMe(context: Context, contentModule: ModuleContent, moduleCategoryModel: ModuleCategory, selectedPosition: Int) {
            val intent = Intent(context, ModuleSubCategoryAcivity::class.java)
            intent.putExtra(ARG_CONTENT_OBJECT, contentModule)
            intent.putExtra(ARG_MODULE_MODEL, moduleCategoryModel)
            intent.putExtra(ARG_MODULE_MODEL_SELECTED_POSITION, selectedPosition)
            context.startActivity(intent)
        }
    }

    // Runs on every onResume and configuration change, so it rebuilds the adapter, sets the
    // listeners again and repeats the background music setup each time. It needs moduleId and the
    // root manifest from setDataFromIntent.
    fun initialize() {
        setParentSectionImage(parentSectionIv)
        parentSectionIv.setOnClickListener { openParentSection() }
        setupCarouselLayout()
        // Uses "icon-back.png" when defaultBackContentImage is null; otherwise it uses the intro's
        // previous button image.
        backImage =
            if (mRootManifest!!.defaultBackContentImage == null) "icon-back.png" else mRootManifest!!.intro.previousButton.image
        backIv.setImageFromFile(fileDirectoryPath() + "Assets/" + backImage)
        backIv.setOnClickListener {
            MusicUtility(this@ModuleSubCategoryAcivity).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }

        // Falls back to an empty title when the category title's name is null.
        moduleTitleTV.setStyle(contentModule!!.categoryTitle.name ?: "",
            mRootManifest!!.style.titleStyle)
        muteUnMuteIv.setForMuteImage(this@ModuleSubCategoryAcivity, mRootManifest!!.audio)
        setOnIItemPurchased(this)
        RecyclerScrollHelper(list_horizontal, iv_scroll_down)
        setBackgroundMusic(mRootManifest!!.audio)
    }
}
