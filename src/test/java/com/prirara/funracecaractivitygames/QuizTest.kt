/*
 * Robolectric tests of the quiz screens. Each test opens the quiz list through ModuleScreens,
 * starts the learn or quiz screen from a tile's button, and then drives it with answer taps and
 * next(). After each step it checks the views, the alert dialog and the score list held in the
 * default PowerPreference file. The first test also writes user.json in the lambda it passes to
 * ModuleScreens.grid before the list opens.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * Reads a view's text as a plain String; an id that is not on the screen ends in a
     * NullPointerException, not a failed assertion.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** [f] applied to each answer row of the question on screen, scrolled into view in turn. */
    private fun <T> eachAnswer(a: Activity, f: (View) -> T): List<T> {
        // Idling first lets the adapter hold the answers of the question now shown. The row count
        // is then read once, so the result has one entry per row, in adapter order.
        AppDriver.idle(100)
        val n = a.findViewById<RecyclerView>(R.id.rv_answers).adapter!!.itemCount
        return (0 until n).map { f(ModuleScreens.row(a, it, R.id.rv_answers)) }
    }

    private fun answerTexts(a: Activity) = eachAnswer(a) { it.findViewById<TextView>(R.id.tv_answer).text.toString() }
    /**
     * Gives View visibility constants (VISIBLE or GONE), which the review checks compare as a
     * list, one per answer row.
     */
    private fun ticks(a: Activity) = eachAnswer(a) { it.findViewById<View>(R.id.iv_option_check).visibility }
    /**
     * The answer index is the 0-based adapter position of the row that is clicked.
     */
    private fun choose(a: Activity, answer: Int) = ModuleScreens.row(a, answer, R.id.rv_answers).performClick()

    private fun next(a: Activity) {
        a.findViewById<View>(R.id.btn_next).performClick()
        // Without this idle the next question, the result panel or the leave dialog might not be
        // on screen yet when the caller asserts.
        AppDriver.idle()
    }

    @Test
    fun learnShowsEachQuestionWithOnlyItsRightAnswers_nextAfterTheLastAsksToLeave() {
        // a whole-module lock ("<moduleId>_1", no third part) in user.json must not break the quiz list
        val list = ModuleScreens.open<Activity>(ModuleScreens.QUIZ, ModuleScreens.grid {
            File(ModuleScreens.files, "user.json").writeText("""{"lockedItems":[{"cost":0,"groupId":"full_version","itemId":"stories_1"}]}""")
        })
        // Tile 0 is the Colours module, as the title check below confirms.
        val learn = AppDriver.start<Activity>(ModuleScreens.tap(list, 0, R.id.btn_quiz_category_learn))
        assertEquals("Colours", text(learn, R.id.moduleTitleTV))
        assertEquals("What colour is this car?", text(learn, R.id.tv_question))
        // The learn screen lists only the right answer, so each question shows a single row.
        assertEquals(listOf("Red"), answerTexts(learn))
        next(learn)
        // The counter reads "current/total": after one next() the second and last question shows
        // as "2/2".
        assertEquals("2/2", text(learn, R.id.tv_question_count))
        assertEquals("Which colour is grass?", text(learn, R.id.tv_question))
        assertEquals(listOf("Green"), answerTexts(learn))
        next(learn)
        // A next() after the last question changes no question; it shows this dialog.
        assertEquals("Do you want to go back to the quiz list?",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun quizOneRightOneWrong_resultCountsThem_storesTheScore_reviewShowsChoices_nextLevelOpensNextQuiz() {
        val list = ModuleScreens.open<Activity>(ModuleScreens.QUIZ)
        val quiz = AppDriver.start<Activity>(ModuleScreens.tap(list, 0, R.id.btn_quiz_category_quiz))
        // Next stays disabled until an answer is chosen.
        assertFalse(quiz.findViewById<View>(R.id.btn_next).isEnabled)
        choose(quiz, 1) // "Red": right
        next(quiz)
        choose(quiz, 1) // "Yellow": wrong
        next(quiz)

        // After the second question the result panel shows. One right and one wrong answer give 1
        // and 1 out of "Total 2 Questions".
        assertEquals(View.VISIBLE, quiz.findViewById<View>(R.id.fl_result).visibility)
        assertEquals("Total 2 Questions", text(quiz, R.id.tv_total_question))
        assertEquals("1", text(quiz, R.id.tv_right_count))
        assertEquals("1", text(quiz, R.id.tv_wrong_count))
        val stored = PowerPreference.getDefaultFile()
            .getObject("key_score_quiz", Array<QuizScoreModel>::class.java, arrayOf()).toList()
        // Finishing the quiz stores one QuizScoreModel with id score_Quiz11, 1 correct out of 2.
        assertEquals(listOf("score_Quiz11" to (1 to 2)), stored.map { it.score_quizID to (it.correctAnswer to it.totalQuestions) })

        quiz.findViewById<View>(R.id.btn_review_answers).performClick()
        // In review, the first question, answered right with row 1, marks only that row.
        assertEquals(listOf(View.GONE, View.VISIBLE), ticks(quiz))
        next(quiz)
        // The second question was answered wrong, and both of its rows carry a mark. Both rows
        // also stay fully opaque.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), ticks(quiz))
        assertEquals(listOf(1f, 1f), eachAnswer(quiz) { it.alpha })
        next(quiz)

        quiz.findViewById<View>(R.id.btn_next_level).performClick()
        val nextQuiz = AppDriver.follow<Activity>(quiz)
        assertEquals("Counting", text(nextQuiz, R.id.moduleTitleTV))
        assertEquals("How many dots?", text(nextQuiz, R.id.tv_question))
        // Opening the next quiz adds no score; only the finished Colours quiz is stored.
        assertEquals(1, PowerPreference.getDefaultFile()
            .getObject("key_score_quiz", Array<QuizScoreModel>::class.java, arrayOf()).size)
    }

    @Test
    fun nextLevelAfterTheLastQuizAsksToLeave() {
        val list = ModuleScreens.open<Activity>(ModuleScreens.QUIZ)
        // Tile 1 is Counting, the last quiz tile in the list.
        val quiz = AppDriver.start<Activity>(ModuleScreens.tap(list, 1, R.id.btn_quiz_category_quiz))
        choose(quiz, 0) // "3": right
        next(quiz)
        choose(quiz, 1) // "2": right
        next(quiz)
        assertEquals("2" to "0", text(quiz, R.id.tv_right_count) to text(quiz, R.id.tv_wrong_count))
        quiz.findViewById<View>(R.id.btn_next_level).performClick() // the list's last tile is the app ad, not a quiz
        assertEquals("Do you want to go back to the quiz list?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The dialog is the only reaction: no activity was started.
        assertNull(shadowOf(quiz).peekNextStartedActivity())
    }
}
