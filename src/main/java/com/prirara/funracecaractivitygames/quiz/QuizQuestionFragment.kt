/*
 * Shows one question at a time from the host activity's `mQuizCategoryQuestions` list, tracked by
 * the zero-based `mQuestionPosition`. `onAttach` captures the host, which every other method
 * relies on. `onViewCreated` styles the question view and calls `loadQuestion`, which fills in the
 * text, the optional image and the answer list, then records an analytics screen. The host moves
 * through questions with `incPosition` and `decPosition`, which keep the index in range and reload
 * the view or end the session. Answer taps go from the adapter's callback back to the host through
 * `setAnswer`, and `shareQuestion` builds share text from the current question.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity
import com.prirara.funracecaractivitygames.adapter.QuizAnswerAdapter
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.Answers
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class QuizQuestionFragment : Fragment() {

    companion object {
        const val TAG = "FRAGMENT_QUIZ_QUESTION"
    }

    lateinit var mQuestionParent: LearnAndQuizActivity
    /**
     * Zero-based index into the host's question list. It starts at 0 for each new fragment
     * instance, and `setQuestionNumber` receives it plus one.
     */
    private var mQuestionPosition = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz_question, container, false)
    }

    /**
     * The parameter chooses only the header and the label ("Answer:" or "Options:"), while the
     * answer lines follow the host's own `quizType`. If the parameter is none of LEARN, REVIEW or
     * QUIZ, `shareText` stays empty and is still passed to `shareUtility`.
     */
    fun shareQuestion(quizType: Int)
    {
        try {
            var shareText = ""
            val answerLines = StringBuilder()

            // In QUIZ mode every option becomes a bullet line. In LEARN mode only the correct
            // answers are added, one per line. In any other mode the list stays empty.
            mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].answers.forEach {

                if (mQuestionParent.quizType == QuizType.QUIZ.quizType) {
                    answerLines.append("\u2022 ")
                    answerLines.append(it.answer + "\n")
                } else if (mQuestionParent.quizType == QuizType.LEARN.quizType && it.result) {
                    // The newline goes before each correct answer except the first, so two correct
                    // answers give "A\nB" with no trailing newline. QUIZ bullet lines each end in
                    // a newline instead.
                    if (answerLines.isNotEmpty()) answerLines.append("\n")
                    answerLines.append(it.answer)
                }
            }

            val question= mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].question

            if(quizType==QuizType.LEARN.quizType || quizType==QuizType.REVIEW.quizType)
            {
                shareText = getString(
                    R.string.share_message,
                    getString(R.string.learn_with_me),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url,context?.packageName)
                )+"\nQuestion:\n"+question  +"\n\nAnswer:\n"+answerLines


            }

            else if(quizType==QuizType.QUIZ.quizType)
            {
                shareText = getString(
                    R.string.share_message,
                    getString(R.string.help_me_solving),
                    getString(R.string.app_name),
                    getString(R.string.google_play_store_url,context?.packageName)
                )+"\nQuestion:\n"+question  +"\n\nOptions:\n"+answerLines


            }

            // `context!!` throws once the fragment is detached, and the catch below takes that
            // exception like any other failure while sharing.
            AppUtility().shareUtility(context!!,shareText)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * This is the only place `mQuestionParent` is set, so any method that runs before attach fails
     * on the uninitialized `lateinit` property. A host of any other type is rejected here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is LearnAndQuizActivity) {
            mQuestionParent = activity as LearnAndQuizActivity
        } else {
            throw ClassCastException("parent must be learn and quiz activity")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before `loadQuestion`, which passes `mQuestionParent.firebaseAnalytics` to
        // `screenTracking`.
        mQuestionParent.firebaseAnalyticsInstance()
        val tvQuestion = view.findViewById<TextView>(R.id.tv_question)
        tvQuestion.setBackgroundFromFile(
            mQuestionParent.quizCategory().quizQAScreen?.questionBackground
        )

        // The `!!` throws if `quizQAScreen` or its text style is null, and nothing here catches
        // it.
        tvQuestion.setStyle(
            "", style = mQuestionParent.quizCategory().quizQAScreen?.questionTextStyle!!, makeBiggerFont = true,
            sizeToIncreaseFont = AppUtility.getBiggerFontSize(tvQuestion.context)
        )

        loadQuestion()
    }

    private fun loadQuestion() {
        // The host is given the index so it can set its navigation buttons for this position.
        mQuestionParent.disableButtons(mQuestionPosition)
        mQuestionParent.setQuestionNumber(mQuestionPosition+1)

        view?.findViewById<TextView>(R.id.tv_question)?.text =
            mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].question
        // Only the second margin argument differs between the branches. It is 0 when an image is
        // shown and the landscape top-margin dimen when there is none.
        if (mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].image != null) {
            view?.findViewById<ImageView>(R.id.iv_question)?.let {
                it.setImageFromFile(
                    mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].image!!,
                    appendBasePath = true
                )
            }
            view?.findViewById<ImageView>(R.id.iv_question)?.visibility = View.VISIBLE

            view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                LandscapeHelper(mQuestionParent).setViewMargin(
                    it, 0, 0, 0,
                    R.dimen.landscape_quizAnswer_topMargin_10
                )
            }
        } else {
            view?.findViewById<ImageView>(R.id.iv_question)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                LandscapeHelper(mQuestionParent).setViewMargin(
                    it, 0, R.dimen.landscape_quizAnswer_topMargin_10, 0,
                    R.dimen.landscape_quizAnswer_topMargin_10
                )
            }
        }

        setAnswers(mQuestionParent.mQuizCategoryQuestions[mQuestionPosition].answers)
        // Dropping the last entry before appending keeps a single "Question N" entry in the
        // tracked hierarchy as the user moves between questions. N is zero-based, so the first
        // question is logged as "Question 0".
        FirebaseAnalyticsTracking.removeLastItem()
        FirebaseAnalyticsTracking.append("Question $mQuestionPosition")
        FirebaseAnalyticsTracking.screenTracking("Screen_Hierarchy", "", false, mQuestionParent.firebaseAnalytics)
    }


    /**
     * A new adapter is built on every load. Its callback plays the buzzer except in REVIEW, marks
     * the tapped index, refreshes the whole list, and then stores the choice on the host for this
     * position.
     */
    private fun setAnswers(answers: List<Answers>) {
        view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter =
            QuizAnswerAdapter(mQuestionParent, answers, mQuestionParent, mQuestionParent.quizType, mQuestionPosition,
                fun(answers, index) {
                    if (mQuestionParent.quizType != QuizType.REVIEW.quizType)
                        MusicUtility(mQuestionParent).onSelection("rightBuzzer.mp3")
                    (view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter as QuizAnswerAdapter).selectedIndex = index
                    (view?.findViewById<RecyclerView>(R.id.rv_answers)?.adapter as QuizAnswerAdapter).notifyDataSetChanged()
                    mQuestionParent.setAnswer(mQuestionPosition, index)
                })

        // A landscape manifest gets a two-column grid. A null orientation, or any other value,
        // falls back to a single vertical list.
        if (mQuestionParent.mRootManifest?.appOrientation != null && mQuestionParent.mRootManifest?.appOrientation == AppOrientation.LANDSCAPE) {
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                it.layoutManager = GridLayoutManager(context!!, 2)
            }
        } else {
            view?.findViewById<RecyclerView>(R.id.rv_answers)?.let {
                it.layoutManager = LinearLayoutManager(context!!)
            }
        }

    }

    /**
     * Only `incPosition` calls this, after the increment, so the index is at least 1 here. Moving
     * from index 3 to 4 gives 4 % 4 == 0 and loads an ad, and so do later moves to 8, 12 and so
     * on.
     */
    fun checkForAd() {
        Log.d("AdQuiz","mQuestionPosition: " + mQuestionPosition )

        // An interstitial is shown on every fourth question
        if (mQuestionPosition % 4 == 0)
            mQuestionParent.loadInterstitialAd()

    }

    /**
     * At the first question the index is clamped back to 0 and the view is not reloaded. Otherwise
     * the previous question is shown.
     */
    fun decPosition() {
        if (--mQuestionPosition < 0) mQuestionPosition = 0
        else loadQuestion()
    }

    /**
     * Stepping past the last question clamps the index back to it. For example, with 10 questions,
     * moving on from index 9 gives 10, which is reset to 9. After that, QUIZ and REVIEW open the
     * result screen, LEARN goes back, and any other type does nothing.
     */
    fun incPosition() {
        if (++mQuestionPosition >= mQuestionParent.mQuizCategoryQuestions.size) {
            mQuestionPosition = mQuestionParent.mQuizCategoryQuestions.size - 1
            if (mQuestionParent.quizType == QuizType.QUIZ.quizType || mQuestionParent.quizType == QuizType.REVIEW.quizType)
                mQuestionParent.showResultScreen()
            else if (mQuestionParent.quizType == QuizType.LEARN.quizType)
                mQuestionParent.onBackPressed()
        } else {
            checkForAd()
            loadQuestion()
        }
    }

}
