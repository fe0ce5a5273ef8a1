/*
 * Shows the categories of one fill-in-the-blank module as rows, followed by a single app ad row at
 * the end. The init block copies the module's categories into mActivityList and appends the ad
 * item taken from the hosting BaseActivity. getItemViewType marks the last position as type 2 (ad)
 * and every other position as type 1 (category row), and onCreateViewHolder and onBindViewHolder
 * both branch on that type. For a category row, CustomViewHolder.setData first decides from the
 * user manifest's locked items and a stored purchase flag whether the row is locked. It then
 * either clears the row's button listeners or wires them to open the learn, quiz or scores
 * screens.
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
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizScoresActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Category
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

/**
 * The activity must be a BaseActivity because it is cast to one for the ad item. listener goes to
 * the ad holder, and callBack becomes onItemClick, which fires when a row's lock icon is tapped.
 */
class FillInTheBlankAdapter(
    mActivity: Activity,
    val listener: IAdClickListener,
    data: ModuleCategory,
    private val mRootManifest: Manifest,
    private val mUserManifest: UserModel?,
    callBack: (Category) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val activity: Activity = mActivity
    private val mModuleCategory: ModuleCategory = data
    /**
     * Holds the categories in module order plus one trailing ad item, so its size is the category
     * count plus one; with 5 categories the rows are at positions 0 to 4 and the ad is at 5.
     */
    var mActivityList = ArrayList<Any>()

    init {
        mActivityList.addAll(mModuleCategory.categories)
        // The app ad is always shown as the last item
        mActivityList.add((activity as BaseActivity).getAppAdItem())
    }

    /**
     * Nullable and mutable, so a caller can replace or clear it after construction; only the lock
     * icon's click listener calls it.
     */
    var onItemClick: ((Category) -> Unit)? = callBack

    /**
     * Does anything only when the root manifest's orientation equals LANDSCAPE. It then resizes
     * the row's icon to a landscape_140 square and sets landscape dimension margins on the parent
     * layout and on the learn and scores buttons.
     */
    private fun setOrientedLayout(viewRoot: View) {
        if (mRootManifest.appOrientation != null) {
            if (mRootManifest.appOrientation.equals(AppOrientation.LANDSCAPE)) {
                val landscapeHelper = LandscapeHelper(activity)
                run {
                    val cl_parent =
                        viewRoot.findViewById<ConstraintLayout>(R.id.cl_parent)
                    landscapeHelper.setViewMargin(
                        cl_parent,
                        R.dimen.landscape_05,
                        0,
                        R.dimen.landscape_05,
                        R.dimen.landscape_05
                    )
                    val quiz_category_learn_text =
                        viewRoot.findViewById<Button>(R.id.btn_quiz_category_learn)
                    landscapeHelper.setViewMargin(
                        quiz_category_learn_text,
                        R.dimen.landscape_categoryQuiz_text_margin_20,
                        0,
                        0,
                        0
                    )
                    val quiz_category_scores_text =
                        viewRoot.findViewById<Button>(R.id.btn_quiz_category_scores)
                    landscapeHelper.setViewMargin(
                        quiz_category_scores_text,
                        0,
                        0,
                        R.dimen.landscape_categoryQuiz_text_margin_20,
                        0
                    )
                    val icon =
                        viewRoot.findViewById<ImageView>(R.id.iv_item_image)
                    landscapeHelper.setWidthHeight(
                        icon,
                        R.dimen.landscape_140,
                        R.dimen.landscape_140
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mActivityList.size
    }

    /**
     * With 5 categories the size is 6, so position 5 returns 2 and positions 0 to 4 return 1.
     */
    override fun getItemViewType(position: Int): Int {
        // 2: app ad in the last position, 1: category row
        return if (position == mActivityList.size - 1) 2 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val customViewHolder = holder as CustomViewHolder
                // Landscape sizing runs here as well as in onCreateViewHolder, so it runs every
                // time a row is bound.
                setOrientedLayout(customViewHolder.itemView)
                customViewHolder.setData(activity, mModuleCategory, position)
            }
            2 -> {
                val ad = holder as AdViewHolder
                // The ad is fetched from the activity again at bind time rather than read from
                // mActivityList.
                ad.setAd((activity as BaseActivity).getAppAdItem())

            }
        }
    }

    /**
     * Type 1 inflates the category row layout and type 2 the app ad layout. getItemViewType
     * returns only these two values, so viewHolder is set before the non-null assertion.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        var viewHolder: RecyclerView.ViewHolder? = null

        when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.row_quiz_category, parent, false)
                setOrientedLayout(view)
                viewHolder = CustomViewHolder(view)
            }
            2 -> {
                val viewAd = inflater.inflate(R.layout.item_app_ad, parent, false)
                viewHolder = AdViewHolder(viewAd, listener)
            }
        }

        return viewHolder!!
    }

    /**
     * An inner class, so it reads the adapter's activity, mActivityList and onItemClick directly.
     */
    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var quizRowParentRow: ConstraintLayout
        lateinit var btnLeft: Button
        lateinit var btnRight: Button
        lateinit var btnBottom: Button
        lateinit var ivLock: ImageView
        /**
         * Views the shared list as categories. setData is called only for type 1 positions, so the
         * trailing ad entry is never read through it.
         */
        var list = mActivityList as ArrayList<Category>

        init {
            quizRowParentRow = itemView.findViewById(R.id.cl_parent)
            btnLeft = itemView.findViewById(R.id.btn_quiz_category_learn)
            btnRight = itemView.findViewById(R.id.btn_quiz_category_scores)
            btnBottom = itemView.findViewById(R.id.btn_quiz_category_quiz)
            ivLock = itemView.findViewById(R.id.lock)

        }

        /**
         * Compares a locked item's number with the one-based position; position 2 matches "3". On
         * a match it records the group id on the category and returns true. Otherwise it sets
         * lockedGroupId to null, so the category keeps a group id only if the entry that stops the
         * loop matched.
         */
        private fun checkLocks(item: String, groupId: String, position: Int): Boolean {
            return if (item == (position + 1).toString()) {
                list[position].lockedGroupId = groupId
                true
            } else {
                list[position].lockedGroupId = null
                false
            }
        }

        /**
         * The label comes from buttonName at buttonIndex, so the category needs at least three
         * names for the three buttons. Style and background image are shared by all of a
         * category's buttons, and the font size comes from AppUtility.getBiggerFontSize.
         */
        private fun setConfigButton(button: Button, position: Int, buttonIndex: Int) {
            button.setStyle(
                list[position].configButton.buttonName[buttonIndex],
                list[position].configButton.style,
                true,
                AppUtility.getBiggerFontSize(activity)
            )
            button.setBackgroundFromFile(list[position].configButton.buttonImage, true)
        }

        private fun setLocks(position: Int) {
            // For example, "com.prirara.englishcomprehension" becomes
            // "prirara.englishcomprehension" and matches the first branch.
            val packageName = activity.packageName.removePrefix("com.")

            // The comprehension apps lock by sub-folder number, the others by folder number
            when (packageName) {
                "prirara.englishcomprehension",
                "paid.prirara.englishcomprehension" ->{
                    // If there is no user manifest or no locked items, nothing here changes
                    // lockedGroupId, so the category keeps whatever value it had before.
                    if (mUserManifest != null){
                        mUserManifest.lockedItems?.forEach {
                            val item = it.subFolderNum
                            val groupId = it.groupId
                            if (checkLocks(item,groupId, position)) return
                        }
                    }
                }
                else -> {
                    if (mUserManifest != null){
                        mUserManifest.lockedItems?.forEach {
                            val item = it.folderNum
                            val groupId = it.groupId
                            if (checkLocks(item,groupId, position)) return
                        }
                    }
                }
            }
        }


        /**
         * The data argument is what gets passed to the next screens, together with the row
         * position.
         */
        fun setData(activity: Activity, data: ModuleCategory, position: Int) {
            val quizModel = list[position]
            val itemImage = itemView.findViewById<ImageView>(R.id.iv_item_image)

            itemImage.setImageFromFile(quizModel.categoryIcon, true)

            // Must run before the check below, because it is what sets or clears lockedGroupId.
            setLocks(position)


            // A row is locked only when a group id was recorded and the "is_item_purchased" flag
            // is false; once that flag is set, every row is unlocked.
            if (list[position].lockedGroupId != null && !SharedPrefManager.getInstance(activity)
                    .getBooleanByKey("is_item_purchased")
            ) {
                ivLock.visibility = View.VISIBLE

                ivLock.setImageFromFile(
                    activity.filesDir.absolutePath + "/Assets/lock-icon.png")
                // Recycled holders may still carry listeners from an unlocked row bound earlier,
                // so the listeners are cleared to make the locked row's buttons inert.
                btnLeft.setOnClickListener(null)
                btnRight.setOnClickListener(null)
                btnBottom.setOnClickListener(null)
            } else {
                // Each button listener captures the bound position. It logs "categoryName-TYPE" to
                // analytics, plays the default button sound and then navigates.
                btnLeft.setOnClickListener {
                    FirebaseAnalyticsTracking.append(list[position].categoryName + "-" + QuizType.LEARN)
                    MusicUtility(activity).onSelection("defaultButton.mp3")

                    FillInTheBlankActivity.navigateToMe(
                        activity,
                        data,
                        position,
                        QuizType.LEARN.quizType
                    )
                }

                btnBottom.setOnClickListener {
                    FirebaseAnalyticsTracking.append(list[position].categoryName + "-" + QuizType.QUIZ)
                    MusicUtility(activity).onSelection("defaultButton.mp3")
                    FillInTheBlankActivity.navigateToMe(activity, data, position, QuizType.QUIZ.quizType)
                }

                // The scores button opens QuizScoresActivity instead of FillInTheBlankActivity and
                // passes null as its third argument.
                btnRight.setOnClickListener {
                    FirebaseAnalyticsTracking.append(list[position].categoryName + "-" + QuizType.SCORES)
                    MusicUtility(activity).onSelection("defaultButton.mp3")
                    QuizScoresActivity.navigateToMe(
                        activity,
                        data,
                        null,
                        position,
                        QuizType.SCORES
                    )
                }

                // Hidden here because a recycled view may still be showing the lock from a locked
                // row.
                ivLock.visibility = View.GONE
            }

            // Set in both branches, but on unlocked rows the icon is GONE and cannot be tapped.
            ivLock.setOnClickListener {
                onItemClick?.invoke(list[position])
            }

            // The background and button styling are applied whether or not the row is locked.
            quizRowParentRow.setBackgroundFromFile(list[position].cellImage, true)
            // Each row is styled from its own category's configButton; the buttons take
            // buttonName 0, 1 and 2.
            setConfigButton(btnLeft, position, 0)
            setConfigButton(btnRight, position, 1)
            setConfigButton(btnBottom, position, 2)
        }


    }


}
