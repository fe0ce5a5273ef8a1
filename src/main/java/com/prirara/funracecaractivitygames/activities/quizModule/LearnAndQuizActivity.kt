/*
 * Runs one quiz category as a screen: it reads the module model, category index and quiz mode from
 * the launching Intent, then hosts QuizQuestionFragment in fl_questions and swaps it for
 * QuizResultFragment in fl_result when results are shown. The fragments call back into public
 * methods such as setAnswer, disableButtons, setQuestionNumber, calculateAnswer, saveScoreLocally,
 * showResultScreen, reviewScreen and moveToNextLevel. They share the activity's question list and
 * mUserSelectedAnswers. onCreate must read the Intent first, because later steps dereference
 * mQuizModuleModel, mPosition and mRootManifest. initialize must run before
 * loadQuizCategoryQuestions, which uses the lateinit buttons.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.QuizQuestionModel
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.quiz.QuizQuestionFragment
import com.prirara.funracecaractivitygames.quiz.QuizResultFragment
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import kotlinx.android.synthetic.main.activity_learn_and_quiz.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements IItemPurchased so that a completed purchase started from the lock dialog re-runs
 * moveToNextLevel.
 */
class LearnAndQuizActivity : BaseActivity(),IItemPurchased {

    /**
     * Index into mQuizModuleModel.quizCategories. It keeps -1 only if the Intent carries no
     * extras.
     */
    private var mPosition = -1
    /**
     * Raw Int compared against QuizType values. reviewScreen changes it at runtime, so code that
     * reads it at click time sees the current mode.
     */
    var quizType = -1

    private lateinit var mQuizModuleModel: ModuleQuizCategory
    lateinit var mQuizCategoryQuestions: ArrayList<QuizQuestionModel>


    lateinit var btnPrevious: Button
    lateinit var btnNext: Button
    val TAG = "LearnAndQuizActivity"
    /**
     * One slot per question holding the chosen answer index. -1 means unanswered, and the slots
     * are filled in initialize.
     */
    var mUserSelectedAnswers: ArrayList<Int> = ArrayList()
    var mRootManifest: Manifest? = null

    companion object {

        private const val ARG_POSITION = "arg_position"
        private const val ARG_MODEL = "arg_model"
        private const val ARG_QUIZ_TYPE = "arg_quiz_type"

        /**
         * Single entry point for opening this screen. The model travels as a Serializable extra
         * and is read back by getDataFromIntent.
         */
        fun navigateToMe(
            context: Context,
            quizModuleModel: ModuleQuizCategory,
            selectedQuizCategoryPosition: Int,
            quizType: QuizType
        ) {
            val intent = Intent(context, LearnAndQuizActivity::class.java)
            intent.putExtra(ARG_MODEL, quizModuleModel)
            intent.putExtra(ARG_POSITION, selectedQuizCategoryPosition)
            intent.putExtra(ARG_QUIZ_TYPE, quizType.quizType)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_and_quiz)
        setOnIItemPurchased(this)
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, firebaseAnalytics)

        // Order matters: the orientation setup reads mRootManifest, and initialize reads the model
        // and position set here.
        getDataFromIntent()
        setOrientedLayout()
        initialize()
        loadQuizCategoryQuestions()

    }

    override fun onResume() {
        super.onResume()
        muteUnMuteIv.setForMuteImage(this)
    }




    /**
     * If extras are absent, mQuizModuleModel stays uninitialised and the first access to it
     * throws.
     */
    private fun getDataFromIntent() {
        intent.extras?.apply {
            mPosition = getInt(ARG_POSITION)
            mQuizModuleModel = getSerializable(ARG_MODEL) as ModuleQuizCategory
            quizType = getInt(ARG_QUIZ_TYPE)
        }

        mRootManifest = rootManifest(this)

    }

    private fun initialize() {

        checkForInterstitialAd()

        btnPrevious = findViewById<Button>(R.id.btn_previous)
        btnNext = findViewById<Button>(R.id.btn_next)

        // Builds the question file path from the module root path plus the current category's
        // questions entry. The !! makes a null result fail here.
        mQuizCategoryQuestions =
            quizQustionsAnswers("${mQuizModuleModel.rootPath}${quizCategory().questions}", this)!!

        // Example: a 10-question file yields ten -1 entries, so indexes 0..9 are valid for
        // setAnswer and disableButtons.
        for (i in 0 until mQuizCategoryQuestions.size) {
            mUserSelectedAnswers.add(-1)
        }
    }

    /**
     * Also called by reviewScreen to rebuild the question screen. It therefore first removes any
     * result fragment and then replaces whatever sits in fl_questions.
     */
    private fun loadQuizCategoryQuestions() {

        // commitNow inside removeFragment makes the removal finish before the replace below is
        // queued.
        removeFragment(QuizResultFragment.TAG)

        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_questions, QuizQuestionFragment(), QuizQuestionFragment.TAG)
            .commit()

        findViewById<Button>(R.id.btn_previous).run {

            setBackgroundFromFile(quizCategory().quizQAScreen?.buttonBack?.image)

            setStyle(
                quizCategory().quizQAScreen?.buttonBack?.text ?: "",
                quizCategory().quizQAScreen?.buttonBack?.style ?: mQuizModuleModel.categoryTitle.style,
                true
            )

            // The screen starts at question 0, so Previous is dimmed. In QUIZ mode Next also stays
            // dimmed until question 0 is answered.
            disableButtons(0)

            // The safe cast makes the click do nothing when fl_questions holds no
            // QuizQuestionFragment, for example after showResultScreen removed it.
            setOnClickListener {
                MusicUtility(this@LearnAndQuizActivity).onSelection()
                (supportFragmentManager.findFragmentById(R.id.fl_questions) as? QuizQuestionFragment)?.decPosition()
            }
        }

        findViewById<Button>(R.id.btn_next).run {

            setBackgroundFromFile(quizCategory().quizQAScreen?.buttonNext?.image)

            setStyle(
                quizCategory().quizQAScreen?.buttonNext?.text ?: "",
                quizCategory().quizQAScreen?.buttonNext?.style ?: mQuizModuleModel.categoryTitle.style,
                true
            )

            setOnClickListener {
                MusicUtility(this@LearnAndQuizActivity).onSelection()
                (supportFragmentManager.findFragmentById(R.id.fl_questions) as? QuizQuestionFragment)?.incPosition()
            }

        }

        findViewById<ImageView>(R.id.btn_share).run {

            setImageFromFile(quizCategory().quizQAScreen?.buttonShare?.image, true)

            setOnClickListener {
                // share reads quizType when clicked, so after reviewScreen the same button shares
                // in REVIEW mode.
                share(quizType)
            }
        }

        findViewById<ImageView>(R.id.btn_close).run {

            setImageFromFile(quizCategory().quizQAScreen?.buttonQuit?.image, true)

            setOnClickListener {
                MusicUtility(this@LearnAndQuizActivity).onSelection()
                // Drops the last tracked screen before the exit dialog, because the overridden
                // onBackPressed only shows that dialog.
                FirebaseAnalyticsTracking.removeLastItem()
                onBackPressed()
            }
        }

        findViewById<TextView>(R.id.moduleTitleTV).run {
            setStyle(
                quizCategory().quizName ?: "",
                quizCategory().quizQAScreen?.titleStyle ?: mQuizModuleModel.categoryTitle.style,
                true
            )
        }
        muteUnMuteIv.setForMuteImage(this@LearnAndQuizActivity)

        layout_learnAndQuiz.setBackgroundFromFile(mQuizModuleModel.bgImage)
    }

    /**
     * In QUIZ mode Next is blocked until the current question has an answer. In any other mode
     * Next is always enabled.
     */
    fun disableButtons(questionPosition: Int) {
        previousButtonEnable(questionPosition)

        if (quizType == QuizType.QUIZ.quizType && mUserSelectedAnswers[questionPosition] == -1) {
            btnNext.run {
                isEnabled = false
                alpha = 0.5f
            }
        } else {
            btnNext.run {
                isEnabled = true
                alpha = 1f
            }
        }
    }

    /**
     * Returns from results to the questions in REVIEW mode. mUserSelectedAnswers is not cleared,
     * so earlier selections are still available to the question fragment.
     */
    fun reviewScreen() {
        fl_result.visibility = View.GONE
        fl_questions.visibility = View.VISIBLE
        quizType = QuizType.REVIEW.quizType
        removeFragment(QuizQuestionFragment.TAG)
        loadQuizCategoryQuestions()
    }

    /**
     * Selecting an answer re-enables Next at once, so QUIZ mode can advance. The stored index
     * overwrites any earlier choice for that question.
     */
    fun setAnswer(questionPosition: Int, userSelectedAnswer: Int) {
        previousButtonEnable(questionPosition)

        btnNext.run {
            isEnabled = true
            alpha = 1f
        }


        mUserSelectedAnswers[questionPosition] = userSelectedAnswer
    }

    /**
     * Counts questions whose selected index points at an answer with result true. Example:
     * selections [1, -1, 0] against correct indexes 1, 2 and 0 give 2. A -1 never matches, because
     * k starts at 0.
     */
    fun calculateAnswer(): Int {
        var correctCount = 0
        for (i in 0 until mUserSelectedAnswers.size) {
            for (k in 0 until mQuizCategoryQuestions[i].answers.size) {
                // check correct
                if (mQuizCategoryQuestions[i].answers[k].result &&
                    mUserSelectedAnswers[i] == k
                ) {
                    correctCount++
                }
            }
        }
        return correctCount
    }

    /**
     * Example: questionNumber 3 in a 10-question category shows "3/10".
     */
    fun setQuestionNumber(questionNumber: Int) {
        tv_question_count.setStyle(
            "$questionNumber/${mQuizCategoryQuestions.size}",
            quizCategory().quizQAScreen?.questionNumberStyle ?: mQuizModuleModel.categoryTitle.style
        )
    }

    /**
     * Relaunches this activity for the next category in QUIZ mode and finishes the current one, so
     * the new instance starts with fresh answers. When the position test fails, it falls back to
     * the exit dialog.
     */
    fun moveToNextLevel() {
        if (mPosition + 1 < mQuizModuleModel.quizCategories?.size!! - 1
        ) {
            // The next category opens if it has no lockedGroupId or isItemPurchased() is true.
            // Otherwise the lock dialog is shown with this activity as its callback target.
            if (mQuizModuleModel.quizCategories?.get(mPosition + 1)?.lockedGroupId.isNullOrEmpty() || isItemPurchased()) {
                mPosition++
                navigateToMe(this, mQuizModuleModel, mPosition, QuizType.QUIZ)
                finish()
            } else {
                // show locked level dialog
                LevelLockDialog().run {
                    iDialogSingle = this@LearnAndQuizActivity
                    show(supportFragmentManager, "Quiz Activity")
                }
            }
        } else {
            onBackPressed()
        }
    }

    fun loadInterstitialAd() {
        // Shows the ad only when one is loaded and not suppressed by stopInterstitialAd, then
        // calls checkForInterstitialAd again as initialize does.
        if (mInterstitialAd != null && mInterstitialAd!!.isLoaded && !stopInterstitialAd) {
            mInterstitialAd?.show()
            Log.d("AdQuiz", "loadInterstitialAd() successful")
            checkForInterstitialAd()
        } else {
            Log.d("AdQuiz", "loadInterstitialAd() not loaded")
        }
    }



    // current quiz category
    fun quizCategory(): QuizCategory {
        // Throws if quizCategories is null or mPosition is outside the list. Every styling call
        // and score entry depends on this lookup.
        return mQuizModuleModel.quizCategories?.get(mPosition)!!
    }

    /**
     * A missing tag is ignored. commitNow removes the fragment synchronously, so a following add
     * or replace sees an empty container.
     */
    private fun removeFragment(fragmentTag: String) {
        supportFragmentManager.findFragmentByTag(fragmentTag)
            ?.also {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
    }

    /**
     * Only question 0 disables Previous. Every later index enables it.
     */
    private fun previousButtonEnable(questionPosition: Int) {
        if (questionPosition == 0) {
            btnPrevious.run {
                alpha = 0.5f
                isEnabled = false
            }
        } else {
            btnPrevious.run {
                alpha = 1f
                isEnabled = true
            }
        }
    }

    /**
     * The question fragment is removed before the result fragment is added, so fl_questions holds
     * no fragment while results are shown.
     */
    fun showResultScreen() {


        // hide questions
        fl_questions.visibility = View.GONE
        removeFragment(QuizQuestionFragment.TAG)

        // show result
        fl_result.visibility = View.VISIBLE

        supportFragmentManager.beginTransaction()
            .add(R.id.fl_result, QuizResultFragment(), QuizResultFragment.TAG)
            .commit()


    }

    /**
     * Appends one entry on each call to the list stored under "key_score_quiz", so repeated calls
     * for the same quiz add duplicate entries. The full list is written back.
     */
    fun saveScoreLocally(totalCorrectAns: Int) {

        // get score from local
        val storedScores =
            PowerPreference.getDefaultFile().getObject("key_score_quiz", Array<QuizScoreModel>::class.java, arrayOf<QuizScoreModel>())

        val scores: ArrayList<QuizScoreModel> = ArrayList()

        if (storedScores.isNotEmpty()) {
            storedScores.forEach { scores.add(it) }
        }

        // Date is formatted as day-month-year, and time is 12-hour with an AM/PM marker, both in
        // the default locale.
        val currentDate =
            SimpleDateFormat("dd-MM-yyyy").format(Date())
        val currentTime =
            SimpleDateFormat("hh:mm a").format(Date())

        scores.apply {

            add(
                QuizScoreModel(
                    "score_Quiz${quizCategory().quizId}",
                    currentDate,
                    currentTime,
                    totalCorrectAns,
                    mQuizCategoryQuestions.size
                )
            )

        }

        PowerPreference.getDefaultFile().put("key_score_quiz", scores)
    }

    /**
     * Shrinks the close, mute and share icons to one landscape size. Previous and Next get width 0
     * with a fixed landscape height, and side margins are applied around the question area.
     */
    private fun setLandScapeOrientation() {
        LandscapeHelper(this).apply {
            setWidthHeight(btn_close,R.dimen.landscape_muteUnMuteSmall_40,R.dimen.landscape_muteUnMuteSmall_40)
            setWidthHeight(muteUnMuteIv,R.dimen.landscape_muteUnMuteSmall_40,R.dimen.landscape_muteUnMuteSmall_40)
            setWidthHeight(btn_share,R.dimen.landscape_muteUnMuteSmall_40,R.dimen.landscape_muteUnMuteSmall_40)

            setWidthHeight(btn_previous,0,R.dimen.landscape_btn_bottom_back_next)
            setWidthHeight(btn_next,0,R.dimen.landscape_btn_bottom_back_next)

            setViewMargin(fl_questions,R.dimen.landscape_10,0,R.dimen.landscape_10,0)
            setViewMargin(bottom_linear,0,0,0,0)
        }
    }

    /**
     * Device in landscape with manifest LANDSCAPE locks landscape and shows the layout. A manifest
     * orientation that is set and not LANDSCAPE locks portrait and shows it. Otherwise landscape
     * is requested and the layout stays GONE until onConfigurationChanged makes it visible.
     */
    private fun setOrientedLayout() {
        // The string comparison is case-sensitive, so a differently cased value does not count as
        // LANDSCAPE.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && mRootManifest?.appOrientation != null && mRootManifest?.appOrientation.equals(
                AppOrientation.LANDSCAPE,
                ignoreCase = false
            )
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setLandScapeOrientation()
            layout_learnAndQuiz.visibility = View.VISIBLE
        } else {
            layout_learnAndQuiz.visibility = View.GONE
            requestedOrientation =
                if (mRootManifest?.appOrientation != null && !mRootManifest?.appOrientation.equals(
                        AppOrientation.LANDSCAPE, ignoreCase = false
                    )
                ) {
                    layout_learnAndQuiz.visibility = View.VISIBLE
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
        }
    }

    /**
     * Back never finishes directly. It always shows the exit dialog labelled with the quiz lists
     * string.
     */
    override fun onBackPressed() {
        showExitDialog(getString(R.string.quiz_lists))
    }

    /**
     * In SCORES mode it shares a score message. Example: 10 questions with 7 correct appends
     * "Right: 7" and "Wrong: 3". Any other mode plays the selection sound and lets the question
     * fragment share its current question.
     */
    fun share(quizType: Int) {
        if (quizType == QuizType.SCORES.quizType) {

            val correctAnswers = calculateAnswer()
            val wrongAnswers = mQuizCategoryQuestions.size - correctAnswers

            val scoreMsg: String = getString(
                R.string.share_message,
                getString(R.string.can_you_beat_my_score),
                getString(R.string.app_name),
                getString(R.string.google_play_store_url, packageName)
            ) + "\nRight: $correctAnswers\n" + "Wrong: $wrongAnswers"


            AppUtility().shareUtility(this, scoreMsg)

        } else {
            MusicUtility(this).onSelection()
            (supportFragmentManager.findFragmentById(R.id.fl_questions) as? QuizQuestionFragment)?.shareQuestion(
                quizType
            )
        }
    }

    /**
     * Each landscape change re-applies landscape sizing. Any change makes the layout visible,
     * which also covers the case where setOrientedLayout left it hidden while waiting for
     * rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandScapeOrientation()
        }
        layout_learnAndQuiz.visibility = View.VISIBLE
    }

    /**
     * Called after a purchase from the lock dialog. The repeated check now passes through
     * isItemPurchased.
     */
    override fun OnItemSuccessfullyPurchased() {
        moveToNextLevel()
    }

}
