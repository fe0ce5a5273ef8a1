package com.prirara.funracecaractivitygames.activities.htmlModules

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.ContentPagerAdapter
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleContent
import com.prirara.funracecaractivitygames.quiz.ContentFragment
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.ImageUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import kotlinx.android.synthetic.main.activity_content.*

import java.io.File

/**
 * Html content screen: shows the pages of one ModuleContent side by side in a pager, each page a
 * ContentFragment loading its HTML file from the local server, which serves
 * <filesDir>/Assets/html/ on http://localhost:8081/. Back and next turn the pages, exit closes
 * the screen, and the screenshot button (only when enabled) saves the current screen.
 */
class ContentActivity : BaseActivity() {

    /**
     * Set once in onCreate from the intent extras and the root manifest.
     */
    private var mModuleContent: ModuleContent? = null
    private var mModuleId: String? = null
    private var mCategoryName: String = ""
    private var mPosition: Int = 0
    private var mIsScreenShotEnabled: Boolean = false
    private var mRootManifest: Manifest? = null
    private var mPagerAdapter: ContentPagerAdapter? = null

    // Get intent data
    private fun setDataFromIntent() {
        // Only navigateToMe starts this screen, so the content extra is always there.
        mModuleContent = intent.getSerializableExtra(ARG_MODULE_CONTENT) as ModuleContent
        mModuleId = intent.getStringExtra(ARG_MODULE_ID)
        // A missing category gives an empty title, not null.
        mCategoryName = intent.getStringExtra(ARG_CATEGORY_NAME) ?: ""
        mPosition = intent.getIntExtra(ARG_POSITION, 0)
        mIsScreenShotEnabled = intent.getBooleanExtra(ARG_IS_SCREENSHOT_ENABLED, false)
        // Read before setOrientation and initialize, which both take the orientation, style and
        // button images from it.
        mRootManifest = rootManifest(this)
        Log.d(TAG, "Module [$mModuleId], category [$mCategoryName], page $mPosition")
    }

    // Same rule as the other screens: only the exact "Landscape" locks to landscape.
    private fun setOrientation() {
        requestedOrientation = if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE)
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * For example, a content file "race/page1.html" gives "http://localhost:8081/race/page1.html".
     */
    private fun pageUrl(file: String?): String {
        // The leading "/" is dropped so the server URL's trailing "/" is not doubled. A null or
        // blank file gives the server root.
        val path = file.orEmpty().trim().trimStart('/')
        // Spaces and other unsafe characters are escaped; "/" and an existing escape are kept.
        return LOCAL_SERVER_URL + Uri.encode(path, "/%?#&=")
    }

    private fun setupPager() {
        val adapter = ContentPagerAdapter(supportFragmentManager)
        // One page per content item, in list order. No items gives an empty pager.
        mModuleContent?.contents.orEmpty().forEach { content ->
            val url = pageUrl(content.file)
            adapter.addFragment(ContentFragment.newInstance(url), url)
        }
        // Stored before updateNavigationButtons runs, since that reads its count.
        mPagerAdapter = adapter
        viewPagerContent.adapter = adapter
        viewPagerContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateNavigationButtons(position)
            }
        })
        // Clamps the requested page: with 3 pages, position 5 starts on page 2 and -1 on page 0.
        // With no pages it stays 0.
        val start = if (adapter.count == 0) 0 else mPosition.coerceIn(0, adapter.count - 1)
        viewPagerContent.currentItem = start
        // Called directly because setting the item the pager already shows (page 0) fires no
        // onPageSelected.
        updateNavigationButtons(start)
    }

    // Back shows only when there is a page before, next only when there is a page after.
    private fun updateNavigationButtons(position: Int) {
        val count = mPagerAdapter?.count ?: 0
        ivContentBack.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
        // With one page or none, count - 1 is 0 or -1, so next stays hidden as well.
        ivContentNext.visibility = if (position < count - 1) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Loads <filesDir>/Assets/<name> into [iv] when that file exists and returns true; otherwise
     * the view keeps the image its layout gives it.
     */
    private fun setAssetImage(iv: ImageView, name: String?): Boolean {
        if (name.isNullOrEmpty()) return false
        val path = fileDirectoryPath() + "Assets/" + name
        if (!File(path).exists()) return false
        iv.setImageFromFile(path)
        return true
    }

    private fun setButtonImages() {
        val manifest = mRootManifest ?: return
        // Falls back to Assets/icon-back.png when the manifest names no exit image or its file is
        // absent.
        if (!setAssetImage(ivContentExit, manifest.defaultExitButtonImage)) {
            setAssetImage(ivContentExit, "icon-back.png")
        }
        setAssetImage(ivContentNext, manifest.defaultNextContentImage)
        // Without a back image, the next image turned to face left serves as back.
        ivContentBack.scaleX = 1f
        if (!setAssetImage(ivContentBack, manifest.defaultBackContentImage)
            && setAssetImage(ivContentBack, manifest.defaultNextContentImage)
        ) {
            ivContentBack.scaleX = -1f
        }
        setAssetImage(ivContentScreenshot, manifest.defaultScreenshotButtonImage)
    }

    private fun initialize() {
        val titleStyle = mRootManifest?.style?.titleStyle
        if (titleStyle != null) {
            tvContentTitle.setStyle(mCategoryName, titleStyle)
        } else {
            tvContentTitle.text = mCategoryName
        }
        setButtonImages()

        // ViewPager keeps the item within its pages, so back on the first and next on the last stay put.
        ivContentBack.setOnClickListener {
            MusicUtility(this@ContentActivity).onSelection()
            viewPagerContent.currentItem = viewPagerContent.currentItem - 1
        }
        ivContentNext.setOnClickListener {
            MusicUtility(this@ContentActivity).onSelection()
            viewPagerContent.currentItem = viewPagerContent.currentItem + 1
        }
        ivContentExit.setOnClickListener {
            MusicUtility(this@ContentActivity).onSelection()
            onBackPressed()
        }

        // GONE, unlike INVISIBLE, also frees the button's space in the layout.
        ivContentScreenshot.visibility = if (mIsScreenShotEnabled) View.VISIBLE else View.GONE
        ivContentScreenshot.setOnClickListener {
            MusicUtility(this@ContentActivity).onSelection()
            onScreenshotClick()
        }

        setupPager()
    }

    // The picture goes to shared storage by file path: from Android 6 to 10 (legacy storage) that
    // needs the write permission granted at run time; Android 11 lets apps add pictures without it.
    private fun onScreenshotClick() {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M until Build.VERSION_CODES.R &&
            ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            // The answer arrives in onRequestPermissionsResult, which takes the screenshot only
            // when it is granted.
            ActivityCompat.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_STORAGE)
            return
        }
        takeScreenshot()
    }

    private fun takeScreenshot() {
        val adapter = mPagerAdapter ?: return
        if (adapter.count == 0) return
        // instantiateItem returns the page already shown, also after the screen was re-created.
        val fragment = adapter.instantiateItem(viewPagerContent, viewPagerContent.currentItem) as? ContentFragment
        // A page whose WebView is not created yet gives no screenshot.
        val webView = fragment?.mWebView ?: return
        ImageUtility().takeScreenshot(this, webView)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A refusal, or an empty result from a cancelled request, takes nothing; the user has to
        // tap again.
        if (requestCode == REQUEST_WRITE_STORAGE &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            takeScreenshot()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)
        // Must run first: orientation and initialize read the manifest, title and start page it
        // sets.
        setDataFromIntent()
        setOrientation()
        initialize()
    }

    override fun onBackPressed() {
        // Drops the entry the previous screen appended before opening this one.
        FirebaseAnalyticsTracking.removeLastItem()
        super.onBackPressed()
    }

    companion object {
        private const val TAG = "ContentActivity"
        private const val LOCAL_SERVER_URL = "http://localhost:8081/"
        /**
         * Only matched in onRequestPermissionsResult to tell this request apart.
         */
        private const val REQUEST_WRITE_STORAGE = 101

        private const val ARG_MODULE_CONTENT = "arg_module_content"
        private const val ARG_MODULE_ID = "arg_module_id"
        private const val ARG_CATEGORY_NAME = "arg_category_name"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_IS_SCREENSHOT_ENABLED = "arg_is_screenshot_enabled"

        /**
         * Opens the pages of [moduleContent] at [position] (clamped to the pages there are), with
         * [categoryName] as the title. The screenshot button shows only when [isScreenShotEnabled].
         */
        fun navigateToMe(
            context: Context,
            moduleContent: ModuleContent,
            moduleId: String,
            categoryName: String,
            position: Int,
            isScreenShotEnabled: Boolean
        ) {
            val intent = Intent(context, ContentActivity::class.java)
            intent.putExtra(ARG_MODULE_CONTENT, moduleContent)
            intent.putExtra(ARG_MODULE_ID, moduleId)
            intent.putExtra(ARG_CATEGORY_NAME, categoryName)
            intent.putExtra(ARG_POSITION, position)
            intent.putExtra(ARG_IS_SCREENSHOT_ENABLED, isScreenShotEnabled)
            context.startActivity(intent)
        }
    }
}
