/*
 * Shows the saved scores for one quiz category or one blank-module category as a list.
 * navigateToMe puts both models, a category position and the quiz type into the intent. onCreate
 * reads them back, loads mRootManifest and mScreenModel, then sets the orientation, styles the
 * views and fills the list. setAdapter keeps only stored scores whose id matches the chosen
 * category. onConfigurationChanged applies the landscape margins and restyles the views once a
 * rotation happens. Both mRootManifest and mScreenModel must be assigned before initialize or
 * setAdapter runs, because both dereference them.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.QuizScoreAdapter
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Category
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.models.ScreenModel
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import kotlinx.android.synthetic.main.activity_quiz_scores.*

class QuizScoresActivity : BaseActivity() {
    // Null until onCreate assigns it; initialize and setAdapter force-unwrap it.
    private var mRootManifest: Manifest? = null
    lateinit var mScreenModel: ScreenModel
    private var mQuizModuleModel: ModuleQuizCategory? = null
    private var mBlankModel: ModuleCategory? = null
    private var backImage = ""
    // Keeps -1 only when the intent carries no extras; if extras exist but lack the key, getInt
    // returns 0.
    var quizType : Int = -1
    // Index into either quizCategories or categories; the same defaults as quizType apply.
    private var mPosition: Int = -1

    companion object {
        private const val ARG_BLANK_MODEL = "arg_blank_model"
        private const val ARG_MODEL = "arg_model"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_QUIZ_TYPE = "arg_quiz_type"

        /**
         * Either model may be null. setAdapter uses the quiz model whenever it is non-null and
         * falls back to the blank model otherwise, so the position must be valid for that model's
         * list. The enum is stored as its quizType Int.
         */
        fun navigateToMe(
            context: Context,
            blankModuleModel: ModuleCategory?,
            quizModuleModel: ModuleQuizCategory?,
            selectedQuizCategoryPosition: Int,
            quizType: QuizType
        ) {
            val intent = Intent(context, QuizScoresActivity::class.java).apply {
                putExtra(ARG_MODEL, quizModuleModel)
                putExtra(ARG_BLANK_MODEL, blankModuleModel)
                putExtra(ARG_POSITION, selectedQuizCategoryPosition)
                putExtra(ARG_QUIZ_TYPE, quizType.quizType)
            }
            context.startActivity(intent)

        }
    }


    // Landscape margins are applied only when the new orientation is landscape, and nothing here
    // reverses them on a return to portrait. The layout is always made visible, and initialize
    // re-applies the back image, the background and the text styles.
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setAccordingToLandScape()
        }
        layout_quiz_score.visibility = View.VISIBLE
        initialize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_scores)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy",
            "",
            withOutHierarchy = false,
            firebaseAnalytics = firebaseAnalytics
        )
        val bundle = intent.extras
        if (bundle != null) {
            // The cast is to a nullable type, so a missing key yields null instead of a cast
            // failure.
            mQuizModuleModel = bundle.getSerializable(ARG_MODEL) as ModuleQuizCategory?
            mBlankModel = bundle.getSerializable(ARG_BLANK_MODEL) as ModuleCategory?
            quizType = bundle.getInt(ARG_QUIZ_TYPE)
            mPosition = bundle.getInt(ARG_POSITION)
        }
        mRootManifest = rootManifest(this)
        mScreenModel = resultScreen(this)
        // setOrientedData and initialize both read mRootManifest and mScreenModel, so they must
        // run after the two assignments above.
        setOrientedData()
        initialize()
        setAdapter()
    }

    // Three cases. If the device is already landscape and the manifest asks for landscape, it
    // locks landscape, applies the margins and shows the layout. If the manifest asks for
    // landscape but the device is not yet landscape, it locks landscape and leaves the layout
    // invisible. Otherwise it locks portrait and shows the layout. The manifest value is compared
    // case-sensitively.
    private fun setOrientedData() {
        //to check orientation is landscape or not
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRootManifest?.appOrientation != null) {
                if (mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE, false)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    setAccordingToLandScape()
                    layout_quiz_score.visibility = View.VISIBLE
                    return
                }
            }
        }
        // Stays invisible until onConfigurationChanged sets it visible after the device rotates.
        layout_quiz_score.visibility = View.INVISIBLE


        if (mRootManifest?.appOrientation != null) {
            if (mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE, false)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                return
            }
        }
        layout_quiz_score.visibility = View.VISIBLE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    // compareTo == 0 means exact string equality. For example, quizId "7" keeps only entries whose
    // score_quizID is "score_Quiz7", and not "score_Quiz70". An entry with a null score_quizID
    // gives null from the safe call, which never equals 0, so it is skipped.
    private fun setAdapter() {
        val scoreList: MutableList<QuizScoreModel> = ArrayList()
        // Every stored score lives in one array under "key_score_quiz". The default is an empty
        // array, because scoreList is still empty here and its size is 0.
        val scoreArray =
            PowerPreference.getDefaultFile().getObject(
                "key_score_quiz",
                Array<QuizScoreModel?>::class.java,
                arrayOfNulls<QuizScoreModel>(scoreList.size)
            )


        // When both models are present, the quiz model wins and the blank model is ignored.
        if (mQuizModuleModel != null) {
            if (scoreArray.isNotEmpty()) {
                for (i in scoreArray.indices) {
                    // Null slots in the stored array are skipped.
                    if (scoreArray[i] != null) {
                        if (scoreArray[i]!!.score_quizID?.compareTo("score_Quiz" + quizCategory().quizId) == 0) {
                            scoreList.add(scoreArray[i]!!)
                        }
                    }
                }
            }

        } else {
            if (scoreArray.isNotEmpty()) {
                for (i in scoreArray.indices) {
                    if (scoreArray[i] != null) {
                        if (scoreArray[i]!!.score_quizID?.compareTo("score_Quiz" + blankCategory().categoryId) == 0) {
                            scoreList.add(scoreArray[i]!!)
                        }
                    }
                }
            }
        }

        // Entries keep their stored order; nothing here sorts them.
        val adapter =
            QuizScoreAdapter(this@QuizScoresActivity, scoreList, mScreenModel.quizScoreScreen, mRootManifest!!)
        rv_scores.setHasFixedSize(true)
        rv_scores.adapter = adapter
        rv_scores.layoutManager = LinearLayoutManager(this@QuizScoresActivity)
    }

    // Can run more than once, from onCreate and from each configuration change; every run replaces
    // the click listener and reloads the images.
    private fun initialize() {
        backImage =
            if (mRootManifest!!.defaultBackContentImage == null) "icon-back.png" else mRootManifest!!.intro.previousButton.image
        backIv.setImageFromFile("${fileDirectoryPath()}Assets/$backImage")

        // Plays the selection sound and drops the last analytics entry before going back.
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            FirebaseAnalyticsTracking.removeLastItem()
            onBackPressed()
        }


        layout_quiz_score.setBackgroundFromFile(mScreenModel.quizScoreScreen.background)

        muteUnMuteIv.setForMuteImage(this)

        tv_score_title.setStyle(
            mScreenModel.quizScoreScreen.heading.name, mScreenModel.quizScoreScreen.heading.style
        )
        tv_date.setStyle(
            mScreenModel.quizScoreScreen.sectionStyle.leftText.name,
            mScreenModel.quizScoreScreen.sectionStyle.leftText.style
        )
        tv_time.setStyle(
            mScreenModel.quizScoreScreen.sectionStyle.centerText.name,
            mScreenModel.quizScoreScreen.sectionStyle.centerText.style
        )
        tv_question.setStyle(
            mScreenModel.quizScoreScreen.sectionStyle.rightText.name,
            mScreenModel.quizScoreScreen.sectionStyle.rightText.style
        )
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume, in addition to the call in initialize.
        muteUnMuteIv.setForMuteImage(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Passes a dimension resource id, or 0, for each of the four margin arguments of the title,
    // the section row, the list and the two top buttons.
    private fun setAccordingToLandScape() {
        LandscapeHelper(this).run {
            setViewMargin(
                tv_score_title, 0,
                R.dimen.landscape_40,
                0,
                R.dimen.landscape_20
            )
            setViewMargin(
                ll_section, R.dimen.landscape_30,
                0,
                R.dimen.landscape_30,
                R.dimen.landscape_10
            )
            setViewMargin(
                rv_scores, R.dimen.landscape_50, 0, R.dimen.landscape_50, R.dimen.landscape_10
            )

            setViewMargin(
                muteUnMuteIv,
                R.dimen.landscap_score_margin_topBtns,
                R.dimen.margin,
                R.dimen.margin,
                R.dimen.margin
            )

            setViewMargin(
                backIv,
                R.dimen.margin,
                R.dimen.margin,
                R.dimen.landscap_score_margin_topBtns,
                R.dimen.margin
            )


        }

    }


    fun quizCategory(): QuizCategory {
        // The !! turns a null model or list into a NullPointerException, and get fails if
        // mPosition is out of range, such as the default -1.
        return mQuizModuleModel?.quizCategories?.get(mPosition)!!
    }

    fun blankCategory(): Category {
        // Same rules as quizCategory, applied to the blank model's categories.
        return mBlankModel?.categories?.get(mPosition)!!
    }
}
