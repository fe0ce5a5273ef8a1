/*
 * Shows the score screen at the end of a quiz hosted by LearnAndQuizActivity, styling every label
 * and button from the result-screen model and delegating all actions back to that activity.
 * onAttach must run first: it checks the host type and fills the lateinit fields that the later
 * lifecycle methods read. onCreateView inflates the layout and, when the host's manifest asks for
 * landscape, resizes and re-margins the views through LandscapeHelper. onViewCreated then fills in
 * the counts and styles from the screen model, stores the score for graded quizzes and routes each
 * button to a method on the host.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ScreenModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import kotlinx.android.synthetic.main.fragment_quiz_result.view.*

class QuizResultFragment : Fragment() {
    // Set in onAttach; reading it before attachment throws UninitializedPropertyAccessException.
    lateinit var mQuestionParent: LearnAndQuizActivity
    private var mRootManifest: Manifest? =null
    lateinit var mScreenModel: ScreenModel
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Rejecting other hosts here means the cast on the next line can't fail, and every later
        // call on mQuestionParent goes to a LearnAndQuizActivity.
        if (activity !is LearnAndQuizActivity)
            throw ClassCastException("parent must be learn and quiz activity")
        mQuestionParent = activity as LearnAndQuizActivity
        // The non-null assertion throws if onAttach receives a null context.
        mScreenModel = BaseActivity.resultScreen(context!!)
        mRootManifest = BaseActivity.rootManifest(context!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_quiz_result, container, false)

        // Both null checks are needed because mRootManifest and appOrientation are nullable; if
        // either is null, the portrait sizes from the layout XML are kept.
        if (mQuestionParent.mRootManifest?.appOrientation!=null){
            if (mQuestionParent.mRootManifest?.appOrientation.equals(AppOrientation.LANDSCAPE)){
                setLandscapeOrientation(rootView)
            }
        }

        return rootView
    }

    // Only adjusts sizes and margins; the text, images and click handlers are all set later in
    // onViewCreated.
    private fun setLandscapeOrientation(rootView: View) {
        val mLandscapeHelper = LandscapeHelper(activity!!)

        mLandscapeHelper.setWidthHeight(rootView.backIv,R.dimen.landscape_muteUnMuteSmall_40,R.dimen.landscape_muteUnMuteSmall_40)
        mLandscapeHelper.setWidthHeight(rootView.muteUnMuteIv,R.dimen.landscape_muteUnMuteSmall_40,R.dimen.landscape_muteUnMuteSmall_40)
        mLandscapeHelper.setWidthHeight(rootView.btn_end, ViewGroup.LayoutParams.WRAP_CONTENT,R.dimen.landscape_result_btn_height)
        mLandscapeHelper.setWidthHeight(rootView.btn_review_answers, ViewGroup.LayoutParams.WRAP_CONTENT,R.dimen.landscape_result_btn_height)

        mLandscapeHelper.setViewMargin(rootView.tv_result_title,0,R.dimen.landscape_result_titleTop_margin,0, 0)
        mLandscapeHelper.setViewMargin(rootView.tv_total_question,0,R.dimen.landscape_result_subtitleTop_margin,0, R.dimen.landscape_20)
        // Each label and its count get the same second argument, so the right row and the wrong
        // row each share one top margin, and the labels and counts stay level.
        mLandscapeHelper.setViewMargin(rootView.tv_label_right,R.dimen.landscape_40,R.dimen.landscape_result_right_margin_top,0,0)
        mLandscapeHelper.setViewMargin(rootView.tv_right_count,0,R.dimen.landscape_result_right_margin_top,R.dimen.landscape_40,0)
        mLandscapeHelper.setViewMargin(rootView.tv_label_wrong,R.dimen.landscape_40,R.dimen.landscape_result_wrong_margin_top,0,0)
        mLandscapeHelper.setViewMargin(rootView.tv_wrong_count,0,R.dimen.landscape_result_wrong_margin_top,R.dimen.landscape_40,0)

        // The end button and the review button share their first and third values; only their last
        // argument differs.
        mLandscapeHelper.setViewMargin(rootView.btn_end,R.dimen.landscape_30,0,R.dimen.landscape_30,R.dimen.landscape_result_buttonBottom_1)
        mLandscapeHelper.setViewMargin(rootView.btn_review_answers,R.dimen.landscape_30,0,R.dimen.landscape_30,R.dimen.landscape_10)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.fragment_quiz_result.setBackgroundFromFile(mScreenModel.quizResultScreen.background)
        view.tv_result_title.setStyle(
            mScreenModel.quizResultScreen.heading,
            mScreenModel.quizResultScreen.headingTextStyle
        )

        // The total line is built as "<total> N <questions>" from string resources.
        view.tv_total_question.setStyle(
            "${getString(R.string.total)} ${mQuestionParent.mQuizCategoryQuestions.size} ${getString(
                R.string.questions
            )}",
            mScreenModel.quizResultScreen.totalQuestionText
        )

        view.tv_label_right.setStyle(
            getString(R.string.right),
            mScreenModel.quizResultScreen.rightText
        )

        view.tv_label_wrong.setStyle(
            getString(R.string.wrong),
            mScreenModel.quizResultScreen.wrongText
        )


        // Computed once, then used for the saved score, the right count and the derived wrong
        // count, so all three agree.
        val correctAnswers = mQuestionParent.calculateAnswer()
        // The host's quizType is compared with the integer code of QuizType.QUIZ.
        if (mQuestionParent.quizType == QuizType.QUIZ.quizType) {
            // The score is saved only in QUIZ mode.
            mQuestionParent.saveScoreLocally(correctAnswers)
        }
        view.tv_right_count.setStyle(
            correctAnswers.toString(),
            mScreenModel.quizResultScreen.rightNoText
        )

        // The wrong count is the question total minus the correct answers, so any question not
        // counted as correct appears here; for example, 10 questions with 7 correct shows 3.
        view.tv_wrong_count.setStyle(
            (mQuestionParent.mQuizCategoryQuestions.size - correctAnswers).toString(),
            mScreenModel.quizResultScreen.wrongNoText
        )

        //for buttons
        
        view.btn_end.setBackgroundFromFile(mScreenModel.quizResultScreen.endButton.image)
        view.btn_end.setStyle(
            mScreenModel.quizResultScreen.endButton.text,
            mScreenModel.quizResultScreen.endButton.style,
            true,
            AppUtility.getBiggerFontSize(mQuestionParent)
        )
        // Ending the quiz goes through the activity's back-press handling.
        view.btn_end.setOnClickListener {
            mQuestionParent.onBackPressed()
        }


        //Review answers button
        
        view.btn_review_answers.setBackgroundFromFile(mScreenModel.quizResultScreen.reviewButton.image)
        view.btn_review_answers.setStyle(
            mScreenModel.quizResultScreen.reviewButton.text,
            mScreenModel.quizResultScreen.reviewButton.style,
            true,
            AppUtility.getBiggerFontSize(mQuestionParent)
        )

        // The review and next-level buttons only call host methods; all navigation stays in
        // LearnAndQuizActivity.
        view.btn_review_answers.setOnClickListener {
            mQuestionParent.reviewScreen()
        }

        //for next level button
        
        view.btn_next_level.setBackgroundFromFile(
            mScreenModel.quizResultScreen.nextLevelButton.image
        )
        view.btn_next_level.setStyle(
            mScreenModel.quizResultScreen.nextLevelButton.text,
            mScreenModel.quizResultScreen.nextLevelButton.style,
            true,
            AppUtility.getBiggerFontSize(mQuestionParent)
        )
        view.btn_next_level.setOnClickListener {
            mQuestionParent.moveToNextLevel()
        }

        // The share icon comes from the quiz category's question screen, not from the
        // result-screen model; the safe calls pass null when quizQAScreen or buttonShare is
        // missing.
        view.btn_share.setImageFromFile(
            mQuestionParent.quizCategory().quizQAScreen?.buttonShare?.image,true
        )
        view.btn_share.setOnClickListener {
            // Sharing always uses the SCORES type, whatever mode this quiz ran in.
            mQuestionParent.share(QuizType.SCORES.quizType)
        }

        //for mute unmute  
        view.muteUnMuteIv.setForMuteImage(mQuestionParent)

    }

    // TAG holds a fixed string naming this fragment.
    companion object {
        const val TAG = "FRAGMENT_QUIZ_RESULT"
    }
}
