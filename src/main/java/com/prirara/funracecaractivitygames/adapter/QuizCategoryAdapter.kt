/*
 * Displays a quiz module's categories in a RecyclerView, with one ad row at the end. On
 * construction the adapter appends an empty QuizCategory that carries the app ad to the module's
 * own category list, so the last position is the ad row and every earlier position is a category.
 * A category row shows the icon, the cell background and three styled buttons. It decides whether
 * to lock itself from the user's locked items and a stored purchase flag. Unlocked buttons log an
 * analytics event, play a click sound and open the learn, quiz or scores screen. Tapping the lock
 * icon passes the category to the click callback.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizScoresActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

/**
 * Needed for the cast of quizCategories to ArrayList in init, which throws if the list is some
 * other implementation.
 */
@Suppress("UNCHECKED_CAST")
class QuizCategoryAdapter(
    mActivity: Activity,
    val listener: IAdClickListener,
    data: ModuleQuizCategory,
    mRootManifest: Manifest,
    mUserManifest: UserModel?,
    callBack: (QuizCategory) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val activity = mActivity
    private val mQuizModuleModel = data
    private val rootManifest = mRootManifest
    /**
     * Taken once from data.quizCategories, so it holds the same entries setData reads through
     * data, including the ad entry appended in init; setLocks writes lockedGroupId into these
     * entries.
     */
    private val mQuizList = data.quizCategories
    private val userManifest = mUserManifest

    /**
     * Starts as the constructor callback; it is a var, so it can be replaced, and it is only
     * invoked when the lock icon is tapped.
     */
    var onItemClick: ((QuizCategory) -> Unit)? = callBack

    init {
        // An extra trailing entry is added to hold the app ad
        var quizCategory = QuizCategory()
        // The activity must be a BaseActivity or this cast throws; the ad item is captured here,
        // though onBindViewHolder fetches a fresh one for the ad row.
        quizCategory.appAd = (mActivity as BaseActivity).getAppAdItem()
        (mQuizModuleModel.quizCategories as ArrayList<QuizCategory>).add(quizCategory)
    }

    /**
     * Finds the locked item whose subFolderNum equals the 1-based position as text, so position 0
     * matches "1", and copies its groupId; each non-matching item seen before a match sets null,
     * so no match leaves null, while a null manifest or empty lockedItems leaves the value
     * untouched.
     */
    private fun setLocks(position: Int) {
        userManifest?.lockedItems?.let {

            for (j in it) {
                if (j.subFolderNum == (position + 1).toString()) {
                    mQuizList?.get(position)?.lockedGroupId = j.groupId
                    break
                } else {
                    mQuizList?.get(position)?.lockedGroupId = null
                }
            }

        }
    }

    /**
     * Looks up the row's views once per inflated row so that rebinding after recycling reuses
     * them.
     */
    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var quizRowParentRow: ConstraintLayout =
            itemView.findViewById(R.id.cl_parent)
        var btnLeft: Button = itemView.findViewById(R.id.btn_quiz_category_learn)
        var btnRight: Button = itemView.findViewById(R.id.btn_quiz_category_scores)
        var btnBottom: Button = itemView.findViewById(R.id.btn_quiz_category_quiz)
        var ivLock: ImageView = itemView.findViewById(R.id.lock)
        /**
         * Binds one category row; position indexes both data.quizCategories and mQuizList.
         */
        fun setData(activity: Activity, data: ModuleQuizCategory, position: Int) {

            data.quizCategories?.get(position)?.apply {
                itemView.findViewById<ImageView>(R.id.iv_item_image).setImageFromFile(quizIcon, true)
            }

            // Lock state is recomputed only while no group id is cached; once a non-empty id is
            // stored, the row keeps that lock on later binds.
            if (mQuizList?.get(position)?.lockedGroupId == null
                || mQuizList[position].lockedGroupId.equals("")
            ) {
                setLocks(position)
            }

            // The row counts as locked only when it has a group id and the purchase flag in shared
            // preferences is false.
            if (mQuizList?.get(position)?.lockedGroupId != null && !SharedPrefManager.getInstance(
                    activity
                )
                    .getBooleanByKey("is_item_purchased")
            ) {
                ivLock.setImageFromFile(activity.filesDir.absolutePath + "/Assets/lock-icon.png")
                // Holders are recycled, so listeners set by an earlier unlocked bind must be
                // removed, or a locked row would still open the screens.
                btnLeft.setOnClickListener(null)
                btnRight.setOnClickListener(null)
                btnBottom.setOnClickListener(null)

            } else {

                btnLeft.setOnClickListener {
                    FirebaseAnalyticsTracking.append("${data.quizCategories?.get(position)?.quizName}-${QuizType.LEARN}")


                    MusicUtility(activity).onSelection("defaultButton.mp3")

                    LearnAndQuizActivity.navigateToMe(
                        activity,
                        data,
                        position,
                        QuizType.LEARN
                    )
                }
                btnBottom.setOnClickListener {
                    FirebaseAnalyticsTracking.append("${data.quizCategories?.get(position)?.quizName}-${QuizType.QUIZ}")
                    MusicUtility(activity).onSelection("defaultButton.mp3")
                    LearnAndQuizActivity.navigateToMe(
                        activity,
                        data,
                        position,
                        QuizType.QUIZ
                    )
                }
                btnRight.setOnClickListener {
                    FirebaseAnalyticsTracking.append("${data.quizCategories?.get(position)?.quizName}-${QuizType.SCORES}")
                    MusicUtility(activity).onSelection("defaultButton.mp3")
                    QuizScoresActivity.navigateToMe(
                        activity,
                        null,
                        data,
                        position,
                        QuizType.SCORES
                    )
                }

                // Clears a lock image left over from a recycled row that was locked.
                GlideApp.with(activity).clear(ivLock);
            }


            // Bound whether or not the row is locked; the !! throws if the list or the entry at
            // this position is null.
            ivLock.setOnClickListener {
                onItemClick?.invoke(
                    data.quizCategories?.get(position)!!
                )
            }

            quizRowParentRow.setBackgroundFromFile(data.cellImage, true)

            // The last argument selects the button's name from configButton.buttonName, so that
            // list needs at least three entries for indexes 0, 1 and 2.
            setConfigButton(btnLeft, data, 0)
            setConfigButton(btnRight, data, 1)
            setConfigButton(btnBottom, data, 2)
        }

        private fun setConfigButton(button: Button, data: ModuleQuizCategory, position: Int) {
            button.setStyle(
                data.configButton.buttonName[position],
                data.configButton.style,
                true,
                AppUtility.getBiggerFontSize(activity)
            )
            button.setBackgroundFromFile(data.configButton.buttonImage, true)
        }
    }

    /**
     * Method used for setting the orientation view.
     */
    private fun setOrientedLayout(view: View) {
        // Runs only for landscape apps; a null orientation is treated as portrait and leaves the
        // inflated layout unchanged.
        if (rootManifest.appOrientation != null && rootManifest.appOrientation == AppOrientation.LANDSCAPE) {
            val landscapeHelper = LandscapeHelper(activity)
            landscapeHelper.setViewMargin(
                view.findViewById<ConstraintLayout>(R.id.cl_parent),
                R.dimen.landscape_05,
                0,
                R.dimen.landscape_05,
                R.dimen.landscape_05
            )
            landscapeHelper.setViewMargin(
                view.findViewById<Button>(R.id.btn_quiz_category_learn),
                R.dimen.landscape_categoryQuiz_text_margin_20,
                0,
                0,
                0
            )
            landscapeHelper.setViewMargin(
                view.findViewById<Button>(R.id.btn_quiz_category_scores),
                0,
                0,
                R.dimen.landscape_categoryQuiz_text_margin_20,
                0
            )
            landscapeHelper.setWidthHeight(
                view.findViewById<ImageView>(R.id.iv_item_image),
                R.dimen.landscape_140,
                R.dimen.landscape_140
            )
        }
    }

    /**
     * Includes the trailing ad entry, so four categories give a count of five.
     */
    override fun getItemCount(): Int {
        return mQuizModuleModel.quizCategories?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Only the last index is the ad: with size 5, position 4 is the ad and positions 0 to
            // 3 are categories; a null list throws instead of returning a type.
            position == (mQuizModuleModel.quizCategories?.size ?: throw NullPointerException()) -1 -> {
                ITEM_VIEW_TYPE_AD
            }
            else -> {
                ITEM_VIEW_TYPE_ITEM
            }
        }
    }


    /**
     * The view type decides which holder cast applies; a mismatch between getItemViewType and
     * onCreateViewHolder would throw a ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE_AD -> {
                (holder as AdViewHolder).setAd((activity as BaseActivity).getAppAdItem())
            }

            ITEM_VIEW_TYPE_ITEM -> {
                (holder as CustomViewHolder).setData(activity, mQuizModuleModel, position)
            }
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {

            ITEM_VIEW_TYPE_AD -> {
                val adView =
                    inflater.inflate(R.layout.item_app_ad, parent, false)

                // Returns at once, so the ad row skips the landscape margins applied to category
                // rows.
                return AdViewHolder(adView, listener)
            }

            ITEM_VIEW_TYPE_ITEM -> {
                val rowView = inflater.inflate(R.layout.row_quiz_category, parent, false)
                // Applied once at inflation, because these margins and sizes do not depend on the
                // bound data.
                setOrientedLayout(rowView)
                viewHolder = CustomViewHolder(rowView)
            }
        }
        // Any view type other than the two constants leaves viewHolder null, and the !! throws.
        return viewHolder!!
    }

    companion object {
        /**
         * Category rows and the ad row need different view types so that RecyclerView never hands
         * a holder of one kind to the other.
         */
        private const val ITEM_VIEW_TYPE_ITEM = 1
        private const val ITEM_VIEW_TYPE_AD = 2
    }
}
