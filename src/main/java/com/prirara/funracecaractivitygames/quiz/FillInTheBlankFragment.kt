/*
 * Shows one fill-in-the-blank question inside FillInTheBlankActivity. The question's words are
 * laid out in a flexbox RecyclerView, where each word with blanks holds one EditText per
 * underscore. Input comes from a custom bottom-sheet keyboard instead of the system keyboard.
 * onAttach binds the parent activity, onViewCreated builds the keyboard with its callbacks,
 * loadQuestion resets the blank state and builds the adapter, and incPosition moves to the next
 * question or level. The key, backspace and dismiss callbacks all split missingText on spaces,
 * find the view holder for each word containing an underscore and scan that holder's EditTexts in
 * order.
 */
package com.prirara.funracecaractivitygames.quiz

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ScrollView

import androidx.fragment.app.Fragment

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.App
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity
import com.prirara.funracecaractivitygames.adapter.BlankAdapter
import com.prirara.funracecaractivitygames.dialogs.KeyboardBottomSheet
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle
import com.zk.administrator.zeitwert.view.customviews.CustomEditText
import kotlinx.android.synthetic.main.fragment_fitb.*
import kotlinx.android.synthetic.main.fragment_fitb.view.*

class FillInTheBlankFragment : Fragment(), CustomEditText.KeyboardListener {

    // Set in onAttach, so every other method can rely on it being present.
    lateinit var mQuestionParent: FillInTheBlankActivity
    // Created in onViewCreated; loadQuestion and onFocusChange use it, so neither may run before
    // the view is created.
    lateinit var bottomKeyboard: KeyboardBottomSheet
    var mBlankModel: FillInTheBlankModel? = null
    // Index into the parent's question list and into mUserSelectedAnswers for this question.
    var mQuestionPosition = 0
    // Cached from the last layout pass so onResume can restore the scroll arrow without waiting
    // for a new layout.
    var mIsScrollable = false

    // The listener is added and not removed, so the arrow is re-evaluated after every layout pass.
    // canScrollVertically(1) is true while content remains below the visible area.
    private fun checkScroll(root: View) {
        val scrollView = root.scrollView
        scrollView.viewTreeObserver.addOnGlobalLayoutListener {
            mIsScrollable = scrollView.canScrollVertically(1)
            setArrowVisibility(mIsScrollable)
        }
    }

    // Moves focus back one box, but only when the focused box is empty and is not the first box of
    // its word. Focus never crosses into the previous word. For a word "ca__" with boxes 0 and 1,
    // an empty focused box 1 sends focus to box 0.
    private fun onBackspacePressed() {

        val words: List<String> = mQuestionParent.blankModel().blank.missingText.split(" ")
        for (i in words.indices) {
            if (words[i].contains("_")) {
                // Layout position i matches word index i because the adapter receives the words in
                // the same order. A holder that is not bound comes back null, and that word is
                // skipped.
                val holder = rv_answer.findViewHolderForLayoutPosition(i)
                val flexBoxViewHolder = holder as? BlankAdapter.FlexBoxViewHolder
                val layout = flexBoxViewHolder?.parentLayout
                if (layout != null) {
                    for (j in 0 until layout.childCount) {
                        val editText = layout.getChildAt(j) as EditText
                        if (editText.text.toString().isEmpty()) {
                            if (editText.isFocused && j != 0) {
                                val previousEdit = layout.getChildAt(j - 1) as EditText
                                previousEdit.requestFocus()
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    // After a key press, moves focus to the next box of the same word once the focused box has
    // text. The last box of a word keeps focus.
    private fun onKeyPressed() {
        val words: List<String> = mQuestionParent.blankModel().blank.missingText.split(" ")
        for (i in words.indices) {
            if (words[i].contains("_")) {
                val holder = rv_answer.findViewHolderForLayoutPosition(i)
                val flexBoxViewHolder = holder as? BlankAdapter.FlexBoxViewHolder
                val layout = flexBoxViewHolder?.parentLayout
                if (layout != null) {
                    for (j in 0 until layout.childCount) {
                        val editText = layout.getChildAt(j) as EditText
                        if (editText.isFocused && editText.text.toString().isNotEmpty()) {
                            if (layout.childCount - 1 > j) {
                                val nextEdit = layout.getChildAt(j + 1) as EditText
                                nextEdit.requestFocus()
                            }
                            break
                        }
                    }
                }
            }
        }

        // Passing false stores the typed letters in blankInputs without submitting them to the
        // parent.
        getAnswerFromAdapter(false)

    }

    // Scans the bound boxes for any empty one. The second argument to disableButtons is true only
    // when no scanned box is empty. Exceptions are printed and otherwise ignored.
    private fun onKeyboardDismiss() {
        try {
            val words: List<String> = mQuestionParent.blankModel().blank.missingText.split(" ")
            var shouldDisable = false
            for (i in words.indices) {
                if (words[i].contains("_")) {
                    val holder = rv_answer.findViewHolderForLayoutPosition(i)
                    val flexBoxViewHolder = holder as? BlankAdapter.FlexBoxViewHolder
                    val layout = flexBoxViewHolder?.parentLayout
                    if (layout != null) {
                        for (j in 0 until layout.childCount) {
                            val editText = layout.getChildAt(j) as EditText
                            if (editText.text.toString().isEmpty()) {
                                shouldDisable = true
                                break
                            }
                        }
                    }
                }
            }
            mQuestionParent.disableButtons(mQuestionPosition, !shouldDisable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setArrowVisibility(shouldShow: Boolean) {
        if (shouldShow)
            iv_scroll_down.visibility = View.VISIBLE
        else
            iv_scroll_down.visibility = View.GONE
    }

    // Because incPosition increments before calling this, ads load when arriving at positions 4,
    // 8, 12 and so on.
    fun checkForAd() {
        Log.d("AdQuiz", "mQuestionPosition: $mQuestionPosition")
        if (mQuestionPosition % 4 == 0) {
            mQuestionParent.loadInterstitialAd()
        }
    }

    // Collects every box's text in reading order, including empty strings. For "c_t d__" typed as
    // a, o, g, the result is ["a","o","g"]. true hands the list to the parent as the answer; false
    // only updates the model.
    fun getAnswerFromAdapter(setAnswer: Boolean) {

        try {
            val answers = ArrayList<String>()
            val words: List<String> = mQuestionParent.blankModel().blank.missingText.split(" ")
            for (i in words.indices) {
                if (words[i].contains("_")) {
                    val holder = rv_answer.findViewHolderForLayoutPosition(i)
                    val flexBoxViewHolder = holder as? BlankAdapter.FlexBoxViewHolder
                    val layout = flexBoxViewHolder?.parentLayout
                    if (layout != null) {
                        for (j in 0 until layout.childCount) {
                            val editText = layout.getChildAt(j) as EditText
                            answers.add(editText.text.toString())
                        }
                    }
                }
            }
            if (setAnswer)
                mQuestionParent.setAnswer(mQuestionPosition, answers)
            else {
                // Keeps the list prepared by loadQuestion when no holder was bound and nothing was
                // collected.
                if (answers.size > 0) {
                    mBlankModel?.blank?.blankInputs = answers
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Keyboard listener callback, forwarded to the application object.
    override fun onUserInteraction() {
        (activity?.application as App).onUserInteracted()
    }


    // Records the result for the current question before advancing. With 10 questions at position
    // 9, the position becomes 10 and is clamped back to 9, and then the next level starts.
    fun incPosition() {
        mQuestionParent.setRightWrongAnswer(mQuestionPosition)
        mQuestionPosition++
        if (mQuestionPosition >= mQuestionParent.mQuizCategoryQuestions.size) {
            mQuestionPosition = mQuestionParent.mQuizCategoryQuestions.size - 1
            mQuestionParent.moveToNextLevel()
        } else {
            checkForAd()
            loadQuestion()
        }
    }


    // Rebuilds everything for the current position. It scrolls to the top, sets the keyboard type
    // and sets button state, passing true when the quiz type is LEARN. It then calls
    // setRightWrongAnswer with the next position before filling in the question, image and answer
    // grid.
    fun loadQuestion() {
        mBlankModel = mQuestionParent.blankModel()

        scrollView.fullScroll(ScrollView.FOCUS_UP)
        bottomKeyboard.setKeyboardType(mBlankModel!!.keyboardType)
        mQuestionParent.disableButtons(
            mQuestionPosition,
            mQuestionParent.quizType == QuizType.LEARN.quizType
        )
        mQuestionParent.setRightWrongAnswer(mQuestionPosition + 1)


        question.text = mBlankModel?.question
        val questionImageView = image

        val imagePath = mBlankModel?.image

        // Questions without an image hide the view so it takes no space.
        if (imagePath.isNullOrEmpty()) {
            questionImageView.visibility = View.GONE
        } else {
            questionImageView.visibility = View.VISIBLE
            questionImageView.setImageFromFile(imagePath, true)
        }

        iv_scroll_down.setOnClickListener { scrollView.fullScroll(ScrollView.FOCUS_DOWN) }

        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER

        rv_answer.layoutManager = layoutManager

        val words = ArrayList<String>()
        var missingIndex = 0

        val blank = mBlankModel!!.blank

        words.addAll(blank.missingText.split(" "))
        // Fresh containers on every load, so inputs and indices from the previous question never
        // carry over.
        blank.blankInputs = ArrayList()
        blank.blankIndices = HashMap()

        // Maps the n-th word containing blanks to the index of its first blank input
        var blankWordIndex = 0
        // For "c_t is d__", blankIndices becomes {0:0, 1:1}, blankInputs gets three empty strings
        // and missingIndex ends at 3.
        for (i in words.indices) {
            if (words[i].contains("_")) {
                blank.blankIndices?.set(blankWordIndex, missingIndex)
                for (letter in words[i]) {
                    if (letter == '_') {
                        missingIndex++
                        blank.blankInputs?.add("")
                    }
                }
                blankWordIndex++
            }
        }

        rv_answer.setHasFixedSize(true)
        // The adapter receives the answers already saved for this question, so returning to it
        // shows earlier entries.
        rv_answer.adapter =
            BlankAdapter(words, mQuestionParent.mUserSelectedAnswers[mQuestionPosition], mQuestionParent.quizType, mBlankModel!!, context!!, this)

        // Replaces the last breadcrumb with this question before sending the screen hierarchy.
        FirebaseAnalyticsTracking.removeLastItem()
        FirebaseAnalyticsTracking.append("Question $mQuestionPosition")

        FirebaseAnalyticsTracking.screenTracking(
            "Screen_Hierarchy",
            "",
            false,
            mQuestionParent.firebaseAnalytics
        )
    }



    // Rejects any host other than FillInTheBlankActivity before mQuestionParent is assigned.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity !is FillInTheBlankActivity) {
            throw ClassCastException("parent must be learn and quiz activity")
        }
        mQuestionParent = activity as FillInTheBlankActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_fitb, container, false)

    // Hides the system keyboard and points the bottom sheet at the focused field's input
    // connection, so custom keys type into that field. Showing or dismissing happens only while
    // the sheet is not visible.
    override fun onFocusChange(ctrl: Boolean, inputField: EditText) {
        AppUtility.hideSystemKeyboard(mQuestionParent, view!!)
        val outAttrs = EditorInfo()
        val inputConnection = inputField.onCreateInputConnection(outAttrs)
        bottomKeyboard.setInputConnection(inputConnection)
        if (!bottomKeyboard.isVisible) {
            if (ctrl)
                bottomKeyboard.show(fragmentManager, "Fill In The Blank Activity")
            else
                bottomKeyboard.dismiss()
        }
    }

    // The flag is ignored; done always restores immersive UI and closes the sheet.
    override fun onImeDone(ifDoneClicked: Boolean) {
        mQuestionParent.hideSystemUI()
        bottomKeyboard.dismiss()
    }

    // Re-applies the cached scroll state, since no layout pass may occur on resume.
    override fun onResume() {
        super.onResume()
        setArrowVisibility(mIsScrollable)
    }

    // The keyboard must exist before loadQuestion, which sets its type. The callbacks ignore their
    // Boolean argument.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val rootManifest = mQuestionParent.mRootManifest
        val keyboardType = mQuestionParent.blankModel().keyboardType
        val keyPressedCallback = { _: Boolean -> onKeyPressed() }
        val backspaceCallback = { _: Boolean -> onBackspacePressed() }
        val keyboardDismissCallback = { onKeyboardDismiss() }

        bottomKeyboard = KeyboardBottomSheet(
            rootManifest, keyboardType, keyPressedCallback, backspaceCallback, keyboardDismissCallback
        )
        mQuestionParent.firebaseAnalyticsInstance()

        view.question.setStyle("", mQuestionParent.blankModel().questionStyle, true, AppUtility.getBiggerFontSize(view.context))
        loadQuestion()
        checkScroll(view)
    }

    // The answer counts as correct only if every stored letter equals blank.letters at the same
    // index. An empty answer list leaves isCorrect false. The result goes to the timeline and
    // selects the sound to play.
    fun setRightWrongAnswer() {
        var isCorrect = false
        val selectedAnswer: ArrayList<String> = mQuestionParent.mUserSelectedAnswers[mQuestionPosition]
        try {
            for (letterIndex in selectedAnswer.indices) {

                Log.d("FITB", "Letter: ${mQuestionParent.blankModel().blank.letters[letterIndex]}")
                Log.d("FITB", "Answer: ${selectedAnswer[letterIndex]}")

                // A mismatch ends the loop at once, so a later match cannot turn the result back
                // to correct.
                if (mQuestionParent.blankModel().blank.letters[letterIndex] != selectedAnswer[letterIndex]) {
                    isCorrect = false
                    break
                }
                isCorrect = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d("FITB", "isCorrect: $isCorrect")
        mQuestionParent.updateTimeLine(mQuestionPosition, isCorrect)
        if (isCorrect)
            MusicUtility(mQuestionParent).onSelection("button-25.mp3")
        else
            MusicUtility(mQuestionParent).onSelection("wronganswer.mp3")
    }

    companion object {
        const val TAG = "FRAGMENT_BLANK_QUESTION"
    }
}
