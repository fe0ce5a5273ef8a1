/*
 * Runs one matching level: two RecyclerViews show the same module's items and their partners, each
 * list shuffled, and the player links a pair by drawing a line across a DrawView laid over them.
 * The DrawView is given this activity as its validator. setItemsToValidate turns a line's
 * endpoints into a selected left and right item, and isValidPath compares their match indexes and
 * marks or rejects the pair. These two methods share the mSelectedLeftItem and mSelectedRightItem
 * fields, so a line's items must be selected before the check reads them. Once every left item is
 * matched, a completion dialog either replays the level or starts the next module in the list
 * passed through navigateToMe. The layout direction follows the manifest's appOrientation:
 * horizontal rows in landscape and vertical columns otherwise.
 */
package com.prirara.funracecaractivitygames.activities.matchingActivity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.MatchingActivityAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.customViews.DrawView
import com.prirara.funracecaractivitygames.dialogs.IDialogDismissListener
import com.prirara.funracecaractivitygames.dialogs.IDialogDouble
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelCompleteDialog
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchModel
import com.prirara.funracecaractivitygames.models.ActivityMatchingModule
import com.prirara.funracecaractivitygames.models.Items
import com.prirara.funracecaractivitygames.models.LineModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.MatchingItemsModel
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import com.prirara.funracecaractivitygames.utility.findChildViewUnderActual

import kotlinx.android.synthetic.main.activity_matching.*

import java.util.ArrayList
import java.util.Collections

/**
 * Plays the game described above and also serves as the listener for the draw view, its own
 * dialogs and purchase callbacks, so every user decision comes back into this class.
 */
class MatchingActivity : BaseActivity(), DrawView.IDrawViewListener, IDialogDouble, IDialogSingle,
    IAdClickListener, IItemPurchased, IDialogDismissListener {

    /**
     * Rebuilt by setItemAdapter in shuffled order; the adapter is given this same list, so a
     * child's layout position is also its index here.
     */
    private val mListRightItems: ArrayList<MatchingItemsModel> = ArrayList()
    private val mListLeftItems: ArrayList<MatchingItemsModel> = ArrayList()

    private lateinit var mRvLeftItems: RecyclerView
    private lateinit var mRvRightItems: RecyclerView
    private var mActivityMatchModel: ActivityMatchModel? = null

    /**
     * Set by setItemsToValidate and always cleared by isValidPath, whether the pair matches or
     * not.
     */
    private var mSelectedLeftItem: MatchingItemsModel? = null
    private var mSelectedRightItem: MatchingItemsModel? = null
    private var backImage: String = ""
    private var mActivityMatchingModuleModel: ActivityMatchingModule? = null

    private var mActivityPath: String = ""
    /**
     * The modules of the current list; mPosition indexes the one being played, and onRightClick
     * advances it.
     */
    private var mActivtyContentList: List<ActivityMatchingModule>? = null
    private var mPosition: Int = 0
    private var semiPath: String = ""
    private var mRootManifest: Manifest? = null

    val TAG: String = "MatchingActivity"

    companion object {
        private const val ARG_SEMI_PATH_MATCH = "arg_semi_path_match_module"
        private const val ARG_SELECTED_POSITION = "arg_selected_position_match"
        private const val ARG_MODEL_MATCH_ARRAY = "arg_model_array_list_match_module"

        /**
         * The list travels as a Serializable extra, so its elements must be serializable for the
         * intent to be delivered.
         */
        fun navigateToMe(
            context: Context,
            semiPath: String,
            position: Int,
            listMatchContent: ArrayList<ActivityMatchingModule>
        ) {
            val intent = Intent(context, MatchingActivity::class.java)
            intent.putExtra(ARG_SEMI_PATH_MATCH, semiPath)
            intent.putExtra(ARG_SELECTED_POSITION, position)
            intent.putExtra(ARG_MODEL_MATCH_ARRAY, listMatchContent)
            context.startActivity(intent)
        }
    }

    /**
     * receive data from the previous activity
     */
    private fun getDataFromPreviousSelection() {

        // Throws if the caller did not supply the path; the position falls back to 0.
        semiPath = intent.getStringExtra(ARG_SEMI_PATH_MATCH)!!
        mPosition = intent.getIntExtra(ARG_SELECTED_POSITION, 0)
        // A non-list extra becomes null here, and the !! on the next line then throws.
        mActivtyContentList = intent.getSerializableExtra(
            ARG_MODEL_MATCH_ARRAY
        ) as? List<ActivityMatchingModule>

        // Path of the module's data file, e.g. semiPath "modules/" with file "match1.json" gives
        // "modules/match1.json"; initialize loads the model from it.
        mActivityPath = "$semiPath${mActivtyContentList!![mPosition].file}"
        mActivityMatchingModuleModel = mActivtyContentList!![mPosition]
    }


    /**
     * Check if the last item exists in recycler view
     */
    private fun isLastItemExists(
        lineModel: LineModel,
        recyclerView: RecyclerView,
        isBothEndMissing: Boolean = true,
        isTopToBottom: Boolean = true
    ):
            Boolean {
        // Locates the last child of the given list, which the direct child lookups can miss, and
        // checks whether the line ends inside it; any exception counts as a miss.
        try {

            val mLastItemDetector = LandscapeHelper(this)
            val mWidthHeightLastItem = mLastItemDetector.getWidthHeightLastItem(recyclerView)
            val mLeftTopOfLastItem = mLastItemDetector.getLeftTopOfLastItem(recyclerView)

            val mLineX: Float

            val mLineY: Float

            // With both ends unresolved, the end with the larger x is tested: the raw end point
            // when the line runs left to right, else the raw start point.
            if (lineModel.startX < lineModel.endX) {
                mLineX = lineModel.endRawX
                mLineY = lineModel.endRawY
            } else {
                mLineX = lineModel.startRawX
                mLineY = lineModel.startRawY
            }

            // If isBothEndMissing is true and that point misses, the second check is skipped and
            // the method falls through to false.
            if (isBothEndMissing && isLineWithInView(
                    mLineX,
                    mLineY,
                    mLeftTopOfLastItem,
                    mWidthHeightLastItem
                )
            ) {
                return true
            }

            if (!isBothEndMissing) {
                // When one end is already known, isTopToBottom picks which raw endpoint to test:
                // the start for a top-to-bottom line, else the end.
                if (isTopToBottom) {
                    return isLineWithInView(
                        lineModel.startRawX,
                        lineModel.startRawY,
                        mLeftTopOfLastItem,
                        mWidthHeightLastItem
                    )
                } else {
                    return isLineWithInView(
                        lineModel.endRawX,
                        lineModel.endRawY,
                        mLeftTopOfLastItem,
                        mWidthHeightLastItem
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, e.toString())
            return false
        }
        return false
    }

    /**
     * this method check the target line is with in between the view.
     * @param lineX | Float
     * @param widthHeight | IntArray
     * @param leftTopPosition | IntArray
     * @param lineY | Float
     * **/
    private fun isLineWithInView(
        lineX: Float, lineY: Float,
        leftTopPosition: IntArray,
        widthHeight: IntArray
    ): Boolean {
        // Bounds are strict, so a point on an edge misses: with left 100 and width 50, x 120 hits
        // while x 100 and x 150 do not.
        return (lineX > leftTopPosition[0] &&
                lineX < leftTopPosition[0] + widthHeight[0] &&
                lineY > leftTopPosition[1] &&
                lineY < leftTopPosition[1] + widthHeight[1])
    }

    /**
     * set the items to rv adapter, shuffled the list
     */
    private fun setItemAdapter(
        items: List<Items>?,
        matchingList: ArrayList<MatchingItemsModel>,
        rv: RecyclerView
    ) {

        // The list is emptied first, because this runs again on every configuration change.
        matchingList.clear()
        // Shuffles the model's own list in place and throws if the list is null.
        Collections.shuffle(items!!)
        items.forEach {

            // Each item gets a fresh model, so any isMatchFound flags from an earlier build are
            // not carried over.
            matchingList.add(
                MatchingItemsModel(
                    imagePath = "${fileDirectoryPath()}Assets/${it.image}",
                    itemLabel = it.label,
                    itemMatchingIndex = it.matchIndex
                )
            )
        }

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Each item's size is the screen length divided by item count plus two, e.g. a 1200 px
        // width with 4 items gives 200 px; the plus two also avoids division by zero for an empty
        // list.
        if (mRootManifest?.appOrientation != null) {
            if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
                rv.adapter = MatchingActivityAdapter(
                    this,
                    this,
                    matchingList,
                    displayMetrics.widthPixels / (items.size + 2), mRootManifest!!
                )
                rv.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
                rv.setHasFixedSize(true)
                return
            }
        }

        // Portrait, or a manifest with no orientation, uses the screen height and a vertical list;
        // this throws if the manifest is null.
        rv.adapter = MatchingActivityAdapter(
            this,
            this,
            matchingList,
            displayMetrics.heightPixels / (items.size + 2), mRootManifest!!
        )
        rv.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        rv.setHasFixedSize(true)
    }

    /**
     * change the Layout orientation in landscape mode.
     */
    private fun setLandscapeOrientation() {

        // Stacks the two lists vertically below the title, centred, and gives the draw view the
        // same params and margins so it lies over them.
        val mLandScapeHelper = LandscapeHelper(this@MatchingActivity)
        val mRelativeParams = mLandScapeHelper.setRelativeLayoutParams(height = ViewGroup.LayoutParams.MATCH_PARENT)
        mRelativeParams.addRule(RelativeLayout.BELOW, textViewMatchingActivity.id)
        mRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ll_matchingItems.layoutParams = mRelativeParams
        ll_matchingItems.orientation = LinearLayout.VERTICAL
        ll_matchingItems.gravity = Gravity.CENTER

        draw_view.layoutParams = mRelativeParams

        mLandScapeHelper.setViewMargin(
            ll_matchingItems, 0, 0,
            0, R.dimen.landscape_10
        )

        mLandScapeHelper.setViewMargin(
            draw_view, 0, 0,
            0, R.dimen.landscape_10
        )

        recyclerAlphabet.layoutParams = mLandScapeHelper.setLinearLayoutParams()
        recyclerAnimal.layoutParams = mLandScapeHelper.setLinearLayoutParams()

    }

    private fun setOrientedLayout() {

        // The manifest must load before initialize, which reads it for titles, orientation and
        // adapter sizing.
        mRootManifest = rootManifest(this)
        initialize()

        // Only a device already in landscape with a landscape manifest gets the landscape layout
        // and is shown at once.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (mRootManifest?.appOrientation != null) {
                if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    setLandscapeOrientation()
                    findViewById<RelativeLayout>(R.id.matchingActivityLayout).visibility =
                        View.VISIBLE
                    return
                }
            }
        }
        // Otherwise the screen is hidden first; for a landscape manifest it is left hidden while
        // landscape is requested, and onConfigurationChanged is the shown path that makes it
        // visible again.
        findViewById<RelativeLayout>(R.id.matchingActivityLayout).visibility = View.INVISIBLE
        if (mRootManifest?.appOrientation != null) {
            if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
                requestedOrientation =  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                return
            }
        }

        // Any other case locks portrait and shows the screen.
        findViewById<RelativeLayout>(R.id.matchingActivityLayout).visibility = View.VISIBLE
        requestedOrientation =  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Initialize and assign the data to the views.
     */
    fun initialize() {

        mRvLeftItems = findViewById(R.id.recyclerAlphabet)
        mRvRightItems = findViewById(R.id.recyclerAnimal)
        muteUnMuteIv.setForMuteImage(this)

        // Registering as mPathValidator is how the draw view reaches setItemsToValidate and
        // isValidPath.
        if (draw_view != null) {
            draw_view.mPathValidator = this
        }
        // backImage is not used on this screen; the back button shows crossButtonImage.
        backImage =
            if (mRootManifest?.defaultBackContentImage == null) "icon-back.png" else mRootManifest?.intro?.previousButton?.image!!
        backIv.setImageFromFile(
            "${fileDirectoryPath()}Assets/${mActivityMatchingModuleModel!!.crossButtonImage}"
        )
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }

        matchingActivityLayout.setBackgroundFromFile(mActivityMatchingModuleModel!!.screenBGImage)

        textViewMatchingActivity.setStyle(
            mActivityMatchingModuleModel!!.contentName,
            mRootManifest?.moduleTitle?.style!!
        )

        // Loads the level from the path built in getDataFromPreviousSelection; the left list comes
        // from items and the right list from matchingItem.
        mActivityMatchModel = activityMatch(mActivityPath, this)

        setItemAdapter(mActivityMatchModel?.items, mListLeftItems, mRvLeftItems)

        setItemAdapter(
            mActivityMatchModel?.matchingItem,
            mListRightItems, mRvRightItems
        )
    }

    /**
     * Checks whether the selected left and right items match each other.
     */
    override fun isValidPath(): Boolean {
        // A pair counts only if the left item is not already matched, both items are present and
        // their match indexes are equal, e.g. 3 with 3; 3 with 2 plays the wrong buzzer.
        if (mSelectedLeftItem != null && !mSelectedLeftItem!!.isMatchFound) {
            if (mSelectedLeftItem?.itemMatchingIndex == mSelectedRightItem?.itemMatchingIndex) {
                if (mSelectedRightItem != null) {
                    MusicUtility(this).onSelection("rightBuzzer.mp3")
                    mSelectedLeftItem?.isMatchFound = true
                    mSelectedRightItem?.isMatchFound = true

                    mSelectedRightItem = null
                    mSelectedLeftItem = null

                    var itemComplete = true
                    // The level is complete when every left item is matched; right items are not
                    // checked.
                    mListLeftItems.forEach {
                        if (!it.isMatchFound) itemComplete = false
                    }
                    if (itemComplete) callAlert()
                    return true
                }
            }
        }
        // An empty line with nothing selected stays silent; any partial or wrong selection buzzes.
        if (mSelectedLeftItem != null || mSelectedRightItem != null) {
            MusicUtility(this).onSelection("wrongBuzzer.mp3")
        }
        mSelectedRightItem = null
        mSelectedLeftItem = null

        return false
    }

    /**
     * Getting the view below the onTouch event
     */
    override fun setItemsToValidate(line: LineModel) {

        var mSelectedViewLeft: View?
        var mSelectedViewRight: View?
        if (mRootManifest?.appOrientation != null) {
            if (mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
                if (line.startY < line.endY) {
                    // The left list is searched with view-local coordinates and the right list
                    // with raw screen coordinates through findChildViewUnderActual.
                    mSelectedViewLeft = mRvLeftItems.findChildViewUnder(line.startX, line.startY)
                    mSelectedViewRight =
                        mRvRightItems.findChildViewUnderActual(line.endRawX, line.endRawY)
                } else {
                    mSelectedViewLeft = mRvLeftItems.findChildViewUnder(line.endX, line.endY)
                    mSelectedViewRight =
                        mRvRightItems.findChildViewUnderActual(line.startRawX, line.startRawY)
                }

                // Falls back to last-item detection when either end is missing or the right
                // position is 0 or less, which also keeps the index -1 below from ever being used.
                if (mSelectedViewRight == null || mSelectedViewLeft == null ||
                    mRvRightItems.getChildLayoutPosition(mSelectedViewRight) <= 0
                ) {
                    if (mSelectedViewRight != null) {
                        // Right end found, left end missing: a hit on the last upper child selects
                        // the last left item.
                        if (isLastItemExists(line, mRvLeftItems)) {
                            Log.i("valid top", "TRUE")
                            mSelectedLeftItem = mListLeftItems[mListLeftItems.size - 1]
                            mSelectedRightItem =
                                mListRightItems[mRvRightItems.getChildLayoutPosition(mSelectedViewRight)]
                        }
                    } else if (mSelectedViewLeft != null) {
                        if (isLastItemExists(line, mRvRightItems)) {
                            Log.i("valid bottom", "TRUE")
                            mSelectedLeftItem =
                                mListLeftItems[mRvLeftItems.getChildLayoutPosition(mSelectedViewLeft)]
                            mSelectedRightItem = mListRightItems[mListRightItems.size - 1]
                        }
                    } else if (isLastItemExists(line, mRvLeftItems, false, line.startY < line.endY)) {
                        Log.i("valid top", "TRUE")
                        mSelectedLeftItem = mListLeftItems[mListLeftItems.size - 1]

                        if (isLastItemExists(
                                line,
                                mRvRightItems,
                                false,
                                line.startY >= line.endY
                            )
                        ) {
                            Log.i("valid bottom", "TRUE")
                            mSelectedRightItem = mListRightItems[mListRightItems.size - 1]
                        }
                    }
                } else {
                    // Both ends found with a right position of at least 1: the right item is taken
                    // from the position one before the view's layout position.
                    mSelectedLeftItem = mListLeftItems[mRvLeftItems.getChildLayoutPosition(mSelectedViewLeft)]
                    mSelectedRightItem =
                        mListRightItems[mRvRightItems.getChildLayoutPosition(mSelectedViewRight) - 1]
                }

                return
            }

        }

        // In portrait the left-to-right direction picks the start; the right list is queried at
        // the same x as the left lookup but at the other endpoint's y.
        if (line.startX < line.endX) {
            mSelectedViewLeft = mRvLeftItems.findChildViewUnder(line.startX, line.startY)
            mSelectedViewRight = mRvRightItems.findChildViewUnder(line.startX, line.endY)

        } else {
            mSelectedViewLeft = mRvLeftItems.findChildViewUnder(line.endX, line.endY)
            mSelectedViewRight = mRvRightItems.findChildViewUnder(line.endX, line.startY)
        }

        // Selections change only when both ends land on a child, otherwise they stay as
        // isValidPath left them.
        if (mSelectedViewRight != null && mSelectedViewLeft != null) {
            mSelectedLeftItem = mListLeftItems[mRvLeftItems.getChildLayoutPosition(mSelectedViewLeft)]
            mSelectedRightItem = mListRightItems[mRvRightItems.getChildLayoutPosition(mSelectedViewRight)]
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base handler runs only when the billing processor reports that it did not handle
        // the result.
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * Plays the success sound and shows the completion dialog with this activity as its
     * IDialogDouble, whose callbacks are onLeftClick and onRightClick.
     */
    fun callAlert() {
        MusicUtility(this).onSelection("rightBuzzer.mp3")
        val mLevelCompleteDialog = LevelCompleteDialog("Matching Activity", null, -1)
        mLevelCompleteDialog.iDialogDouble = this
        mLevelCompleteDialog.show(supportFragmentManager, "Matching Activity")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only the landscape change adjusts layout params; every change rebuilds the data and
        // makes the hidden screen visible.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeOrientation()
        }
        initialize()
        findViewById<RelativeLayout>(R.id.matchingActivityLayout).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back shows the exit dialog instead of closing the screen directly.
        showExitDialog(getString(R.string.matching_activities_list))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matching)
        setOnIItemPurchased(this)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy", "", false,
            firebaseAnalytics
        )
        // Intent data must be read before setOrientedLayout, because initialize uses the path and
        // module built from it.
        getDataFromPreviousSelection()
        setOrientedLayout()
    }


    /**
     * Dismissing the lock dialog leads to the exit dialog.
     */
    override fun onDismissClick(dialog: DialogInterface?) {
        onBackPressed()
    }

    override fun onLeftClick(dialog: DialogInterface?) {
        // Restarts with the unchanged intent, so the same module replays with a new shuffle.
        finish()
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        muteUnMuteIv.setForMuteImage(this)
    }

    override fun onRightClick(dialog: DialogInterface?) {
        // The pre-increment compares the next index: with 3 modules and position 1, module 2
        // opens; at position 2 the index becomes 3 and the else branch runs.
        if (mActivtyContentList != null && mActivtyContentList!!.size > ++mPosition) {
            navigateToMe(
                this@MatchingActivity,
                semiPath,
                mPosition,
                mActivtyContentList as ArrayList<ActivityMatchingModule>

            )
            finish()
        } else {
            // Once purchased, the end of the list leads to the exit dialog; otherwise the lock
            // dialog is shown, and it does not close on a single click.
            if (SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")) {
                onBackPressed()
            } else {
                val mItemAlert = LevelLockDialog()
                mItemAlert.iDialogSingle = this
                mItemAlert.dismissOnSingleClick = false
                mItemAlert.iDialogDismissListener = this
                mItemAlert.show(supportFragmentManager, "Matching Activity")
            }
        }
    }

    /**
     * After a purchase the banner is removed and this screen closes.
     */
    override fun OnItemSuccessfullyPurchased() {
        Log.d("IAP", "OnItemSuccessfullyPurchased()")
        removeBanner()
        finish()
    }
}
