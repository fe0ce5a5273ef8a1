/*
 * Shows one fill-in-the-blank category's items as a three-column grid, with back, parent-section
 * and mute controls over the category background. onCreate reads the category and root manifest
 * through setDataFromIntent and then picks the screen orientation. onResume and
 * onConfigurationChanged both call initialize, which builds the views and adapter from those two
 * fields, so setDataFromIntent must run first. A completed purchase comes back through
 * OnItemSuccessfullyPurchased, which redraws the grid and drops the banner.
 */
package com.prirara.funracecaractivitygames.activities.FillInTheBlankModule

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.FillInTheBlankAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

/**
 * Passes itself to setOnIItemPurchased in onCreate and to the lock dialog as iDialogSingle, so
 * purchase and dialog callbacks land here.
 */
class FillInTheBlankCategoryActivity : BaseActivity() ,IItemPurchased,
    IAdClickListener {
    private var mRootManifest: Manifest? = null
    private var mUserManifest: UserModel? = null
    private var mPath: String? = null
    private var mCategory : ModuleCategory? = null
    private var backImage = ""
    /**
     * Runs on every resume and every configuration change, so listeners and a new adapter are set
     * up again each time; mRootManifest and mCategory are dereferenced with !! and throw if
     * setDataFromIntent left them null.
     */
    private fun initialize() {
        mUserManifest = userManifest(this);
        setBackgroundMusic(mRootManifest!!.audio);
        checkForAds()
        setParentSectionImage(findViewById<ImageView>(R.id.parentSectionIv))
        findViewById<ImageView>(R.id.parentSectionIv).setOnClickListener(View.OnClickListener {
            openParentSection();
        })
        backImage = "icon-back.png";
        // The icon path is the app file directory plus "Assets/icon-back.png".
        findViewById<ImageView>(R.id.backIv).setImageFromFile(fileDirectoryPath() + "Assets/" + backImage);
        findViewById<ImageView>(R.id.backIv).setOnClickListener(View.OnClickListener {
            MusicUtility(this).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        })
        findViewById<RelativeLayout>(R.id.layout_activity_module).setBackgroundFromFile(mCategory!!.backgroundImage);
        // The name falls back to an empty string, but the style uses !!, so a category without a
        // title style throws here.
        findViewById<TextView>(R.id.moduleTitleTV).setStyle(mCategory?.moduleTitle?.name?:"", mCategory?.moduleTitle?.style!!)
        findViewById<ImageView>(R.id.muteUnMuteIv).setForMuteImage(this)
        // Clicking a locked item shows the lock dialog unless the full version was purchased
        findViewById<RecyclerView>(R.id.list_horizontal).adapter = FillInTheBlankAdapter(this, this, mCategory!!, mRootManifest!!,mUserManifest,callBack = {
            if(!SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased") ) {
                MusicUtility(this).onSelection();
                val dialog = LevelLockDialog(rootManifest(this))
                dialog.iDialogSingle = this
                dialog.show(supportFragmentManager, "Quiz Activity")
            }
        });
        // The column count is fixed at 3 whatever the orientation.
        var numberOfColumns = 3
        findViewById<RecyclerView>(R.id.list_horizontal).layoutManager = GridLayoutManager(this, numberOfColumns)
    }

    private fun setDataFromIntent() {
        // The safe cast gives null when the extra is missing or not a ModuleCategory, which later
        // fails in initialize.
        mCategory = intent?.getSerializableExtra(ARG_MODEL) as? ModuleCategory
        // Reads the literal key "semi_path", the same one navigateToMe writes.
        mPath = intent?.getStringExtra("semi_path")
        mRootManifest = rootManifest(this);
    }

    private fun setListMargin(){
        setCategoryListMargin(R.dimen.landscape_50, 0, R.dimen.landscape_50)
    }
    private fun setOrientedLayout() {
        // Landscape device with a landscape manifest locks landscape and shows the layout at once;
        // a portrait device with a landscape manifest hides the layout and requests landscape; any
        // other manifest orientation shows the layout and locks portrait.
        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setListMargin()
            findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
        } else {
            // Stays hidden until the orientation change to landscape arrives
            findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.INVISIBLE
            if(mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE))
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else {
                findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }

    /**
     * Redrawing the grid lets the adapter show the items as purchased; the list margin is set
     * again after the banner is removed.
     */
    override fun OnItemSuccessfullyPurchased() {
        findViewById<RecyclerView>(R.id.list_horizontal).adapter!!.notifyDataSetChanged();
        removeBanner()
        setListMargin()
    }
    /**
     * getBillingProcessor must be non-null here, or the !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The superclass result handler runs only when the billing processor reports it did not
        // handle the result; getBillingProcessor must be non-null here.
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * finish is called after the superclass back handling, so the activity closes even when back
     * is pressed from the back icon.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    /**
     * Once the rotation has been applied, forcing the layout visible undoes the hiding done in
     * setOrientedLayout.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setListMargin()
            }
        }
        findViewById<RelativeLayout>(R.id.layout_activity_module).visibility = View.VISIBLE
        initialize()

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        // initialize calls checkForAds again, so on first launch it runs once here and again from
        // onResume.
        checkForAds()
        setDataFromIntent()
        setOrientedLayout()
        // Registers this activity so that purchases reach OnItemSuccessfullyPurchased.
        setOnIItemPurchased(this)
        findViewById<ImageView>(R.id.iv_scroll_down).visibility = View.GONE
    }

    /**
     * initialize builds a new adapter here, so the notifyDataSetChanged below acts on that new
     * adapter.
     */
    override fun onResume() {
        super.onResume()
        setListMargin()
        initialize()
        findViewById<ImageView>(R.id.muteUnMuteIv).setForMuteImage(this)
        findViewById<RecyclerView>(R.id.list_horizontal).adapter!!.notifyDataSetChanged();
    }
    companion object {
        private const val ARG_MODEL = "arg_model"
        private const val ARG_PATH = "arg_path"
        /**
         * The category goes in under ARG_MODEL as a Serializable extra, and the path under
         * "semi_path", which setDataFromIntent reads back into mPath.
         */
        fun navigateToMe(context: Context, moduleCategory: ModuleCategory, path: String) {
            val intent = Intent(context, FillInTheBlankCategoryActivity::class.java).apply {
                putExtra(ARG_MODEL, moduleCategory)
                putExtra("semi_path", path)

            }
            context.startActivity(intent)

        }
    }
}
