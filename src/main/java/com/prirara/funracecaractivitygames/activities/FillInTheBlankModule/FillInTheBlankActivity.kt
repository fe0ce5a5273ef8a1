/*
 * Runs one fill-in-the-blank level. It reads the module, level position and quiz type from the
 * intent extras, loads that level's blank category, and hosts a FillInTheBlankFragment in
 * fl_questions. A horizontal timeline RecyclerView shows one image per question. Each image starts
 * neutral, and updateTimeLine swaps it for the right or cross image. The score is the count of
 * right images. The fragment calls back into setAnswer, disableButtons, updateTimeLine and
 * moveToNextLevel, and the dialogs come back through the IDialog callbacks. onCreate's order
 * matters: getDataFromIntent sets mModuleModel and mPosition, which initialize reads to build
 * mModuleBlankCategory, and loadFragment and setAnswersList need that category.
 */
package com.prirara.funracecaractivitygames.activities.FillInTheBlankModule

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.adapter.ImageViewAdapter
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.dialogs.IDialogDismissListener
import com.prirara.funracecaractivitygames.dialogs.IDialogDouble
import com.prirara.funracecaractivitygames.dialogs.IDialogReplay
import com.prirara.funracecaractivitygames.dialogs.IDialogSingle
import com.prirara.funracecaractivitygames.dialogs.LevelCompleteDialog
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.ActivityMatchingModule
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleBlankCategory
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.quiz.FillInTheBlankFragment
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Moving to another level or mode starts a new instance through navigateToMe and finishes this
 * one, so all level state lives in that instance's fields.
 */
class FillInTheBlankActivity: BaseActivity(), IDialogDouble, IDialogSingle, IItemPurchased, IDialogReplay, IDialogDismissListener {

    /**
     * Member Variables.
     */
    private lateinit var mModuleModel: ModuleCategory
    /**
     * Loaded in initialize from the level's file; it supplies the questions plus the neutral,
     * right, cross, home and next button images.
     */
    lateinit var mModuleBlankCategory: ModuleBlankCategory
    /**
     * Its size sets how many answer slots are created, and the saved score's total is this size.
     */
    lateinit var mQuizCategoryQuestions: List<ActivityMatchingModule>
    lateinit var btnNext: ImageView
    /**
     * Index of the question last opened from the timeline or marked by updateTimeLine; the
     * timeline callback uses it to decide whether Next is enabled.
     */
    var mTimelineIndex: Int = 0
    /**
     * Stays -1 until read from the extras, then is compared with the LEARN, QUIZ and SCORES values
     * of QuizType.
     */
    var quizType = -1
    /**
     * One answer list per question, where an empty list means unanswered; initialize pre-fills an
     * empty slot for every question so setAnswer can index straight in.
     */
    var mUserSelectedAnswers: ArrayList<ArrayList<String>> = ArrayList()
    var mRootManifest : Manifest? = null
    /**
     * Index into mModuleModel.categories; the level number shown is one higher.
     */
    private var mPosition:Int = -1

    /**
     * onCreate()
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitb)
        hideSystemUI()
        getDataFromIntent()
        initialize()
        setOrientedLayout()
        loadFragment()
        setOnIItemPurchased(this)
    }

    /**
     * @Function: To calculate score
     */
    private fun calculateScore(): Int {
        // Counts timeline entries equal to rightButtonImage: for the images [right, cross, right,
        // neutral] the result is 2, so cross and neutral entries both count as not correct.
        val rvTimeline = findViewById<RecyclerView>(R.id.rv_timeline)
        val imageList = (rvTimeline?.adapter as ImageViewAdapter).mImageList
        var totalScore = 0
        for(item in imageList){
            if(item == mModuleBlankCategory.rightButtonImage){
                totalScore++
            }
        }
        return totalScore
    }

    /**
     * @Function: To set get intent data
     */
    private fun getDataFromIntent() {
        val bundle = intent.extras
        bundle?.let {
            // Bundle.getInt gives 0 when the key is absent; mPosition keeps -1 only if there are
            // no extras at all.
            mPosition = it.getInt(ARG_POSITION)
            mModuleModel = it.getSerializable(ARG_MODEL) as ModuleCategory
            // navigateToMe puts a plain Int, which arrives as a boxed Integer and is read back
            // through getSerializable and cast.
            quizType = it.getSerializable(ARG_QUIZ_TYPE) as Int
        }

        // The manifest's appOrientation later decides the requested orientation in
        // setOrientedLayout.
        mRootManifest = rootManifest(this)
    }

    /**
     * @Function: To initialize layout
     */
    private fun initialize() {
        checkForInterstitialAd()
        val layoutQuiz = findViewById<ConstraintLayout>(R.id.layout_fitb)
        layoutQuiz.setBackgroundFromFile(mModuleModel.backgroundImage)
        btnNext = findViewById(R.id.btn_next)
        // The level file path is the module root path joined directly to the category's filePath,
        // with no separator added here.
        mModuleBlankCategory = BaseActivity.moduleBlank(mModuleModel.rootPath+mModuleModel.categories[mPosition].filePath, this)
        mQuizCategoryQuestions = mModuleBlankCategory.activityMatchingModules!!
        // One empty slot per question, matching the size of the timeline built in setAnswersList.
        for(i in 0 until  mQuizCategoryQuestions.size){
            mUserSelectedAnswers.add(ArrayList<String>())
        }
        // Levels are shown numbered from 1.
        val levelID = mPosition+1
        val heading: TextView = findViewById(R.id.heading)
        heading.setStyle("Level $levelID",mModuleBlankCategory.levelStyle,true)
        val btnShare = findViewById<ImageView>(R.id.btn_share)
        btnShare.setImageFromFile("share_image.png", true)
        // Sharing uses the current mode: question text in learn or quiz mode, the score in scores
        // mode.
        btnShare.setOnClickListener {
            MusicUtility(this).onSelection()
            share(quizType)
        }

        val btnMute = findViewById<ImageView>(R.id.muteUnMuteIv)
        btnMute.setForMuteImage(this)
    }

    /**
     * @Function: To load FillInTheBlankFragment
     */
    private fun loadFragment() {
        // The tag is set, but the fragment is later found by its container id, fl_questions.
        supportFragmentManager.beginTransaction().replace(R.id.fl_questions, FillInTheBlankFragment(),"FRAGMENT_BLANK_QUESTION").commit()

        val btnHome = findViewById<ImageView>(R.id.btn_home)
        btnHome.setImageFromFile(mModuleBlankCategory.homeButton.image, true)
        btnHome.setOnClickListener {
            MusicUtility(this).onSelection()
            // Goes through onBackPressed, which shows the exit dialog instead of closing at once.
            onBackPressed()
        }
        // This local shadows the field, but both refer to the btn_next view, so
        // setNextButtonVisibility changes the same button.
        val btnNext = findViewById<ImageView>(R.id.btn_next)
        btnNext.setImageFromFile(mModuleBlankCategory.nextButton.image, true)
        btnNext.setOnClickListener {

            // The order matters: the answer is read from the fragment's adapter first, then marked
            // right or wrong, then the question position moves on.
            val fragment = supportFragmentManager.findFragmentById(R.id.fl_questions)
            if(fragment is FillInTheBlankFragment) {
                fragment.getAnswerFromAdapter(true)
                fragment.setRightWrongAnswer()
                fragment.incPosition()
            }
        }
        // Runs after the fragment transaction is queued; commit is asynchronous, so the fragment
        // may not be attached yet when the timeline is built.
        setAnswersList()
    }

    /**
     * @Function: To set the answer timeline, one neutral image per question
     */
    private fun setAnswersList() {

        // One neutral image per question; the timeline callback below reads this list to tell
        // unanswered entries from answered ones.
        var answersList: ArrayList<String> = ArrayList()
        mModuleBlankCategory.activityMatchingModules?.let {
            for(module in it) {
                answersList.add(mModuleBlankCategory.neutralButtonImage)
            }
        }

        val rvTimeLine = findViewById<RecyclerView>(R.id.rv_timeline)
        rvTimeLine.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // The lambda receives the tapped timeline position.
        rvTimeLine.adapter = ImageViewAdapter(
            mModuleBlankCategory, quizType, answersList
        ) { position: Int ->
            try {
                val rvTimeline = findViewById<RecyclerView>(R.id.rv_timeline)
                val activeQuestion = (rvTimeline.adapter as ImageViewAdapter).getActiveQuestion()

                val fragment = supportFragmentManager.findFragmentById(R.id.fl_questions)
                if(fragment is FillInTheBlankFragment) {
                    // A neutral (unanswered) entry opens only if it is the adapter's active
                    // question, but an answered entry can always be reopened. For example, with
                    // active question 2, tapping neutral entry 4 does nothing, while tapping an
                    // answered entry 0 reloads question 0.
                    if (answersList[position] == mModuleBlankCategory.neutralButtonImage) {
                        if (position == activeQuestion) {
                            fragment.mQuestionPosition = position
                            mTimelineIndex = position
                            fragment.loadQuestion()
                        }
                    } else {
                        fragment.mQuestionPosition = position
                        mTimelineIndex = position
                        fragment.loadQuestion()
                    }
                }

                // Learn mode always enables Next. Otherwise Next is enabled only on the last entry
                // once it has a non-empty answer: with 5 questions, index 4 holding ["x"] enables
                // it, and index 3 disables it.
                val isNxtBtnEnable = (quizType == QuizType.LEARN.quizType || (mTimelineIndex == answersList.size-1 && mUserSelectedAnswers[mTimelineIndex] != ArrayList<String>()))
                setNextButtonVisibility(isNxtBtnEnable)
            } catch (ex:Exception) {
                ex.printStackTrace()
                Log.e("FITB", "Timeline exception: $ex")
            }
        }
    }

    /**
     * @Function: To set landscape orientation
     */
    private fun setLandScapeOrientation(){
        // Called both on first layout in landscape and on every change to landscape, so the
        // question frame's margins are reapplied each time.
        val landscapeHelper = LandscapeHelper(this)
        val flQuestions = findViewById<FrameLayout>(R.id.fl_questions)
        landscapeHelper.setViewMargin(flQuestions,R.dimen.landscape_10,0,R.dimen.landscape_10,0)
    }

    /**
     * @Function: To enable or disable next button
     */
    private fun setNextButtonVisibility(enable: Boolean) {
        // A disabled button is also dimmed to half opacity so its state is visible.
        if(!enable) {
            btnNext.isEnabled = false
            btnNext.alpha = 0.5f
        } else {
            btnNext.isEnabled = true
            btnNext.alpha = 1.0f
        }
    }

    /**
     * @Function: To set layout oriented
     */
    private fun setOrientedLayout() {
        // The layout is shown at once only when the device is already in landscape and the
        // manifest asks for landscape or, like the else branch below, names no orientation.
        if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The comparison is case-sensitive because ignoreCase is false.
            if(mRootManifest?.appOrientation == null || mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE, false)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                setLandScapeOrientation()
                val layoutQuiz = findViewById<ConstraintLayout>(R.id.layout_fitb)
                layoutQuiz.visibility = View.VISIBLE
                return
            }
        }
        // Layout stays hidden until the requested orientation is applied
        val layoutQuiz = findViewById<ConstraintLayout>(R.id.layout_fitb)
        layoutQuiz.visibility = View.GONE

        // A manifest naming a non-landscape orientation shows the layout at once and requests
        // portrait. Otherwise landscape is requested, and the layout stays gone until
        // onConfigurationChanged makes it visible.
        if(mRootManifest?.appOrientation != null && !mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE, false)){
            layoutQuiz.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else{
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * @Function: To share the current question or the score
     */
    private fun share(quizType: Int) {
        // The message is built per mode, and an unknown mode shares an empty string. In scores
        // mode the text ends with the score, such as "3/5". Any exception is printed and nothing
        // is shared.
        try {
            // Learn mode shares the sentence with its original text, while quiz mode below shares
            // the text with the blank so the recipient has to solve it.
            val message: String = if(quizType == QuizType.LEARN.quizType) {
                getString(
                    R.string.share_message, getString(R.string.learn_with_me),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, packageName)
                )+ "\nParagraph:\n" + blankModel().question + "\n\nSentence:\n" + blankModel().blank.orignalText
            } else if(quizType == QuizType.QUIZ.quizType){
                getString(
                    R.string.share_message, getString(R.string.help_me_solving),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url, packageName)
                )+ "\nParagraph:\n" + blankModel().question + "\n\nSentence:\n" + blankModel().blank.missingText
            } else if(quizType == QuizType.SCORES.quizType) {
                "${calculateScore()}/${mModuleBlankCategory.activityMatchingModules?.size}".let {
                    (
                            getString(R.string.share_message, getString(R.string.can_you_beat_my_score),
                                getString(R.string.app_name),getString(R.string.google_play_store_url, packageName)
                            )) + "\nScore: " +it
                }
            } else {
                ""
            }
            /**
             * Invoke sharing utility.
             */
            AppUtility().shareUtility(this, message)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @Function: To handle dismiss of the level lock dialog
     */
    override fun onDismissClick(dialogInterface: DialogInterface?) {
        // Dismissing the lock dialog leads to the exit dialog through onBackPressed.
        onBackPressed()
    }

    /**
     * @Function: To handle on left button click (LevelComplete dialog)
     */
    override fun onLeftClick(dialogInterface: DialogInterface?) {
        // The left button of the level complete dialog also leads to the exit dialog.
        onBackPressed()
    }

    /**
     * @Function: To handle on replay button click (LevelComplete dialog)
     */
    override fun onReplay(dialogInterface: DialogInterface?) {
        // Replay checks the lock on the current category and relaunches the same position.
        if(mModuleModel.categories[mPosition].lockedGroupId == null || isItemPurchased()) {
            // Relaunches the same level and mode, then finishes this instance so levels do not
            // pile up on the back stack.
            navigateToMe(this, mModuleModel, mPosition,quizType)
            finish()
        }
        else{
            // The lock dialog reports its single button to this activity's onSingleClick handler
            // and its dismissal to onDismissClick; it stays open on a single click.
            val levelLockDialog = LevelLockDialog()
            levelLockDialog.iDialogSingle = this
            levelLockDialog.dismissOnSingleClick = false
            levelLockDialog.iDialogDismissListener = this
            levelLockDialog.show(supportFragmentManager, "Fill In The Blank Activity")
        }
    }

    /**
     * @Function: To handle on RightButton click (LevelComplete dialog)
     */
    override fun onRightClick(dialogInterface: DialogInterface?) {
        // A next level exists only when the list is longer than mPosition+1. With 5 categories and
        // mPosition 4 there is none, so the exit dialog is shown.
        if(mModuleModel.categories.size> mPosition+1){
            // The next level opens if it has no lockedGroupId or the purchase check passes;
            // otherwise the lock dialog is shown.
            if(mModuleModel.categories[mPosition+1].lockedGroupId == null || isItemPurchased()){
                // Incremented before the launch so the new instance receives the next level's
                // index.
                mPosition += 1
                navigateToMe(this, mModuleModel, mPosition,quizType)
                finish()
            }else{
                val levelLockDialog = LevelLockDialog()
                levelLockDialog.iDialogSingle = this
                levelLockDialog.dismissOnSingleClick = false
                levelLockDialog.iDialogDismissListener = this
                levelLockDialog.show(supportFragmentManager, "Fill In The Blank Activity")
            }
        }
        else {
            onBackPressed()
        }
    }

    override fun OnItemSuccessfullyPurchased() {
        // Clears the lock on every category in this model. Because the model is put in the next
        // intent, the relaunched level sees all categories unlocked.
        for(category in mModuleModel.categories){
            category.lockedGroupId = null
        }
        if(mModuleModel.categories.size> mPosition){
            mPosition += 1
            navigateToMe(this, mModuleModel, mPosition,quizType)
            finish()
        }
        else {
            onBackPressed()
        }
    }

    /**
     * @Function: To navigate quiz Module
     */
    companion object {

        /**
         * Extra keys shared by navigateToMe and getDataFromIntent.
         */
        private const val ARG_MODEL = "arg_model"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_QUIZ_TYPE = "arg_quiz_type"

        /**
         * getDataFromIntent reads the extras back under these keys.
         */
        fun navigateToMe(context: Context, moduleCategory: ModuleCategory, selectedQuestionPosition: Int, quizType: Int) {
            val intent = Intent(context, FillInTheBlankActivity::class.java)
            // The model travels as a Serializable extra, which is why getDataFromIntent reads it
            // back with getSerializable.
            intent.putExtra(ARG_MODEL, moduleCategory)
            intent.putExtra(ARG_POSITION, selectedQuestionPosition)
            intent.putExtra(ARG_QUIZ_TYPE, quizType)
            context.startActivity(intent)
        }
    }

    fun setRightWrongAnswer(questionNumber: Int) {
    }

    fun setAnswer(questionPosition: Int, userSelectedAnswer: ArrayList<String>) {
        // Called by the fragment; the index must lie within the question count, since the slots
        // exist only from initialize.
        mUserSelectedAnswers[questionPosition] = userSelectedAnswer;
    }

    fun disableButtons(questionPosition: Int, enable: Boolean ) {
        // Kotlin list equality compares contents, so this enables Next when asked to or when the
        // question already has a non-empty answer.
        if(enable || mUserSelectedAnswers[questionPosition] != ArrayList<String>()){
            setNextButtonVisibility(true)
        } else{
            setNextButtonVisibility(false)
        }
    }

    /**
     * @Function: To update time line answer descriptive option
     */
    fun updateTimeLine(pos: Int, isCorrect: Boolean) {
        // The right or cross image written here is what calculateScore later counts, and
        // notifyDataSetChanged redraws the whole timeline.
        mTimelineIndex = pos
        val rvTimeline = findViewById<RecyclerView>(R.id.rv_timeline)
        val imageList = (rvTimeline.adapter as ImageViewAdapter).mImageList
        val tick = if(isCorrect) mModuleBlankCategory.rightButtonImage else  mModuleBlankCategory.crossButtonImage
        imageList[pos]= tick
        (rvTimeline.adapter as ImageViewAdapter).notifyDataSetChanged()
    }

    /**
     * @Function: To save score locally on device
     */
    fun saveScoreLocally(totalCorrectAns: Int) {
        // scores is still empty here, so the default passed to getObject is an empty array when
        // nothing is saved yet.
        val scores: ArrayList<QuizScoreModel> =  ArrayList()
        val scoreModel = PowerPreference.getDefaultFile()
            .getObject(
                "key_score_quiz",
                Array<QuizScoreModel?>::class.java,
                arrayOfNulls(scores.size)
            )
        if (scoreModel.isNotEmpty()){
            for (score in scoreModel) {
                scores.add(score as QuizScoreModel)
            }
        }
        // The date is day-month-year and the time is 12-hour with an AM/PM marker, both in the
        // device's default locale.
        val quizDate = SimpleDateFormat("dd-MM-yyyy").format(Date())
        val quizTime = SimpleDateFormat("hh:mm a").format(Date())
        // For example, categoryId 3 with 4 of 6 correct adds ("score_Quiz3", date, time, 4, 6).
        scores.add(
            QuizScoreModel(
                "score_Quiz${mModuleModel.categories[mPosition].categoryId}",
                quizDate,
                quizTime,
                totalCorrectAns,
                mQuizCategoryQuestions.size
            )
        )
        // The whole list is written back under the same key, so each completed level adds one
        // entry to the history.
        PowerPreference.getDefaultFile().put("key_score_quiz",scores)
    }

    /**
     * @Function: To save the score and show the level complete dialog
     */
    fun moveToNextLevel() {
        // The score is saved before the dialog appears. calculateScore runs twice, but the
        // timeline does not change in between, so both calls give the same value.
        saveScoreLocally(calculateScore())
        val score = "${calculateScore()}/${mModuleBlankCategory.activityMatchingModules?.size}"
        val levelCompleteDialog = LevelCompleteDialog("Fill In The Blank Activity", score, quizType)
        levelCompleteDialog.iDialogDouble = this
        levelCompleteDialog.iDialogReplay = this
        // The dialog's right button goes to shareTakeQuizListener, which starts the quiz in learn
        // mode and shares the score in quiz mode.
        levelCompleteDialog.iDialogRight = shareTakeQuizListener
        levelCompleteDialog.show(supportFragmentManager, "Fill In The Blank Activity")
    }

    fun loadInterstitialAd() {
        // The ad is shown only when it is loaded and not stopped, and checkForInterstitialAd is
        // called again right after showing it.
        if (mInterstitialAd!= null && mInterstitialAd?.isLoaded!! && !stopInterstitialAd) {
            mInterstitialAd?.show()
            Log.d("AdQuiz", "loadInterstitialAd() successful")
            checkForInterstitialAd()
        } else {
            Log.d("AdQuiz", "loadInterstitialAd() not loaded")
        }
    }

    /**
     * @Function: To load the model of the question shown in the fragment
     */
    fun blankModel() : FillInTheBlankModel {
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_questions) as? FillInTheBlankFragment
        // Builds the current question's file path from the root path, the "activities" folder, the
        // categoryId and the question's file. It needs the fragment in fl_questions to be present
        // and attached, since its position and context are forced non-null.
        return blankQuestions(mModuleModel.rootPath+ "activities/" +"/"+"${mModuleModel.categories[mPosition].categoryId}/"+ (mQuizCategoryQuestions[fragment?.mQuestionPosition!!].file), fragment.context!!)
    }

    /**
     * Handles the level complete dialog's right button, so its effect depends on the mode this
     * level runs in.
     */
    private var shareTakeQuizListener = object : IDialogSingle {
        override fun onSingleClick(dialogInterface: DialogInterface?) {
            if (quizType == QuizType.LEARN.quizType) {
                dialogInterface?.dismiss()
                // Restarts the same level in quiz mode after the learn run.
                navigateToMe(this@FillInTheBlankActivity, mModuleModel, mPosition, QuizType.QUIZ.quizType)
                finish()
            } else if (quizType == QuizType.QUIZ.quizType) {
                share(QuizType.SCORES.quizType)
            }
        }
    }

    /**
     * @Function: Override system callbacks functions
     */
    override fun onBackPressed() {
        // Back never closes the screen directly; it shows the exit dialog with the levels label.
        showExitDialog(getString(R.string.levels))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Margins are reapplied only for landscape, but the layout is made visible on any
        // orientation change. This ends the hidden state that setOrientedLayout sets while waiting
        // for the requested orientation.
        if(newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setLandScapeOrientation()
        }
        val layoutQuiz = findViewById<ConstraintLayout>(R.id.layout_fitb)
        layoutQuiz.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor sees the result first, and super is called only when it reports
        // that it did not handle it.
        if(!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
