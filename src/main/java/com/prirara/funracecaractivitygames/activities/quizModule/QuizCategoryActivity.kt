/*
 * Shows a quiz category as a three-column grid, built from a ModuleQuizCategory and a base path
 * passed in the intent. onCreate reads the intent and sets the requested orientation; onResume and
 * onConfigurationChanged then each run initialize, which reloads the manifests, sets music, ads,
 * images and title, loads the category's quizzes and attaches a new adapter. Tapping a locked item
 * opens LevelLockDialog unless the stored purchase flag is set, and a successful purchase
 * refreshes the grid and removes the banner. Activity results go to the billing processor first.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.QuizCategoryAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import kotlinx.android.synthetic.main.activity_category.*

import java.io.File

class QuizCategoryActivity : BaseActivity(), IItemPurchased, IAdClickListener {
    /**
     * Filled only by setDataFromIntent; initialize dereferences it with !!, so it must be set
     * before the first resume.
     */
    private var mCategory: ModuleQuizCategory? = null
    private var mPath: String? = null
    private var mUserManifest: UserModel? = null
    private var backImage = ""

    private var mRootManifest: Manifest? = null

    /**
     * Runs on every resume and configuration change, so the manifests are reread, the quizzes
     * reloaded and a new adapter attached each time.
     */
    private fun initialize() {
        mRootManifest = rootManifest(this)
        mUserManifest = userManifest(this)

        setBackgroundMusic(mRootManifest!!.audio)
        checkForAds()

        setParentSectionImage(parentSectionIv)
        parentSectionIv.setOnClickListener {
            openParentSection()
        }


        backImage = "icon-back.png"

        backIv.setImageFromFile(fileDirectoryPath() + "Assets/$backImage")

        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }

        layout_activity_module.setBackgroundFromFile(mCategory!!.bgImage)

        moduleTitleTV.setStyle(
            mCategory?.categoryTitle?.name ?: "",
            mCategory?.categoryTitle?.style!!
        )
        muteUnMuteIv.setForMuteImage(this);

        // The quiz list is read from mPath joined to categoryQuiz and stored on the category the
        // adapter receives.
        mCategory?.quizCategories =
            quizCategories(
                mPath + mCategory?.categoryQuiz, this
            )
        // rootPath is the directory holding the categoryQuiz file plus a trailing slash, e.g.
        // mPath "data/" and categoryQuiz "quiz/animals.json" give "data/quiz/". A categoryQuiz
        // with no directory part gives mPath itself.
        mCategory?.rootPath = "$mPath${File(mCategory?.categoryQuiz).parent?.plus("/") ?: ""}"


        // The callback gets the tapped item and acts only when it has a lockedGroupId and the
        // "is_item_purchased" preference is false; unlocked taps do nothing here.
        list_horizontal.adapter =
            QuizCategoryAdapter(this, this, mCategory!!, mRootManifest!!, mUserManifest) {
                if (it.lockedGroupId != null && !SharedPrefManager.getInstance(this)
                        .getBooleanByKey("is_item_purchased")
                ) {
                    MusicUtility(this).onSelection()
                    LevelLockDialog(
                        rootManifest(this)
                    ).apply {
                        // The activity is passed as the dialog's iDialogSingle listener.
                        iDialogSingle = this@QuizCategoryActivity
                    }.show(supportFragmentManager, "Quiz Activity")
                }
            }

        // Three columns per row.
        list_horizontal.layoutManager = GridLayoutManager(this, 3)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)


        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)

        setDataFromIntent()
        setOrientedLayout()
        // Registers this activity so a completed purchase calls OnItemSuccessfullyPurchased.
        setOnIItemPurchased(this)
        iv_scroll_down.visibility=View.GONE
    }


    private fun setDataFromIntent() {
        // as? gives null when the extra is missing or of another type, leaving mCategory null.
        mCategory = intent?.getSerializableExtra("module_module") as? ModuleQuizCategory
        mPath = intent?.getStringExtra("semi_path")
        // The root manifest is loaded here so setOrientedLayout can read appOrientation before
        // initialize runs.
        mRootManifest = rootManifest(this)
    }

    override fun onResume() {
        super.onResume()
        // Margins and mute icon are refreshed on each return, before initialize rebuilds the
        // screen.
        setListMargin()
        muteUnMuteIv.setForMuteImage(this)
        initialize()
    }

    private fun setListMargin() {
        setCategoryListMargin(R.dimen.landscape_50, 0, R.dimen.landscape_50)
    }


    private fun setOrientedLayout() {

        // Example: device already landscape and manifest LANDSCAPE means the layout is shown at
        // once and the method returns; device portrait with manifest LANDSCAPE falls through and
        // hides the layout until the rotation arrives.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                    AppOrientation.LANDSCAPE
                )) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                setListMargin()
                layout_activity_module.visibility = View.VISIBLE
                return
            }
        }
        // Keep the layout hidden until the screen has turned to the orientation the manifest asks for
        layout_activity_module.visibility = View.INVISIBLE
        if (mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                AppOrientation.LANDSCAPE
            )
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            // Any other appOrientation locks the screen to portrait and shows the layout
            // immediately.
            layout_activity_module.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        }
    }

    override fun OnItemSuccessfullyPurchased() {
        // Rebinding all items lets the adapter redraw items that were shown as locked.
        list_horizontal.adapter!!.notifyDataSetChanged()
        removeBanner()
        setListMargin()
    }

    /**
     * Shows the layout that setOrientedLayout hid while waiting for rotation, and rebuilds the
     * screen for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setListMargin()
            }
        }
        layout_activity_module.visibility = View.VISIBLE
        initialize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super.onActivityResult is called only for results the billing processor did not handle.
        // billingProcessor must be non-null.
        if (!billingProcessor!!.handleActivityResult(
                requestCode,
                resultCode,
                data
            )
        ) super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish is called after super.onBackPressed, so this activity is finished when back is
        // pressed.
        finish()
    }
}
