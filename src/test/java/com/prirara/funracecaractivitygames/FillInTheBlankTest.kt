/*
 * Drives the fill-in-the-blank screens through their real views: levels are opened by tapping a
 * level row's Learn or Quiz button, answers are typed one key at a time on the app's own
 * bottom-sheet keyboard, and each question is left with the next button. The helpers read what is
 * on screen (headings, letter boxes, the dialog fragment that is showing, the next intent started)
 * so each test can assert on it. Several tests first change the unpacked module files under
 * filesDir (a question, the category list, the manifest) and then check how the screens react.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.adapter.ImageViewAdapter
import com.prirara.funracecaractivitygames.dialogs.KeyboardBottomSheet
import com.prirara.funracecaractivitygames.dialogs.LevelCompleteDialog
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FillInTheBlankTest {
    /**
     * Reads the current text of a TextView by id, as a String, so it can be compared with plain
     * literals.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The input boxes of word [word] of the sentence on screen. */
    private fun boxes(a: Activity, word: Int): List<EditText> {
        // A word is one row of rv_answer; its parentLayout holds one EditText per letter, so a
        // three-letter blank gives three boxes.
        val flex = ModuleScreens.row(a, word, R.id.rv_answer).findViewById<ViewGroup>(R.id.parentLayout)
        return (0 until flex.childCount).map { flex.getChildAt(it) as EditText }
    }

    /**
     * Null unless a fragment of that class is attached and its dialog is showing; a fragment that
     * stays attached after its dialog closed does not count.
     */
    private fun <T : DialogFragment> shown(a: FragmentActivity, cls: Class<T>): T? =
        a.supportFragmentManager.fragments.filterIsInstance(cls).firstOrNull { it.dialog?.isShowing == true }

    /** Taps the first box of word [word], then the app keyboard's keys [keys] and Done. */
    private fun type(a: FragmentActivity, word: Int, vararg keys: String) {
        // Focusing a letter box is what opens the keyboard sheet; the next line's !! fails if it
        // did not open.
        boxes(a, word)[0].requestFocus()
        AppDriver.idle(100)
        val keyboard = shown(a, KeyboardBottomSheet::class.java)!!
        for (key in keys.toList() + "Done") {
            // Looked up again for each key, since every press can rebind the keyboard's list.
            val rv = keyboard.view!!.findViewById<RecyclerView>(R.id.rv_keyboard)
            // The RecyclerView only binds holders near the visible ones, so each position is
            // scrolled into view and bound before its key label is compared.
            val i = (0 until rv.adapter!!.itemCount).first { i ->
                rv.scrollToPosition(i); AppDriver.idle()
                rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.btn_key).text == key
            }
            rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.btn_key).performClick()
            AppDriver.idle(100)
        }
    }

    private fun next(a: Activity) {
        a.findViewById<View>(R.id.btn_next).performClick()
        AppDriver.idle(100)
    }

    /**
     * True only when the latest alert dialog asks to go back to the levels; false when no alert
     * dialog was ever shown.
     */
    private fun exitAsked() = ShadowAlertDialog.getLatestAlertDialog()
        ?.let { shadowOf(it).message.toString() } == "Do you want to go back to the levels?"

    private fun completeDialog(a: FragmentActivity) = shown(a, LevelCompleteDialog::class.java)!!.dialog!!

    /**
     * Peeks without consuming, so a later follow() can still start the same intent; the pair is
     * (arg_position, arg_quiz_type), with -1 for an extra that is missing.
     */
    private fun startedLevel(a: Activity): Pair<Int, Int>? = shadowOf(a).peekNextStartedActivity()?.let {
        it.getIntExtra("arg_position", -1) to it.getIntExtra("arg_quiz_type", -1)
    }

    @Test
    fun quizLevelTypedWithTheAppKeyboard_rightThenWrong_levelCompleteShowsAndStoresTheScore_nextLevelOpensLevel2() {
        val levels = ModuleScreens.open<Activity>(ModuleScreens.BLANKS)
        val fitb = AppDriver.start<FragmentActivity>(ModuleScreens.tap(levels, 0, R.id.btn_quiz_category_quiz))
        // Row 0 of the list opens as Level 1, so headings count from one while row positions count
        // from zero.
        assertEquals("Level 1", text(fitb, R.id.heading))
        // Next stays disabled until every box of the blank has a letter.
        assertFalse(fitb.findViewById<View>(R.id.btn_next).isEnabled)
        // Words count from zero, so in "The car is ___" the blank is word 3.
        type(fitb, 3, "r", "e", "d") // "The car is ___"
        assertEquals(listOf("r", "e", "d"), boxes(fitb, 3).map { it.text.toString() })
        assertTrue(fitb.findViewById<View>(R.id.btn_next).isEnabled)
        next(fitb)
        // In "2 + 2 = _" the blank is word 4; 5 is the wrong answer here.
        type(fitb, 4, "5") // "2 + 2 = _"
        next(fitb)

        val timeline = fitb.findViewById<RecyclerView>(R.id.rv_timeline).adapter as ImageViewAdapter
        // One tick per answered question, in order: right for "red", wrong for 5.
        assertEquals(listOf("quiz/tick-right.png", "quiz/tick-wrong.png"), timeline.mImageList)
        assertEquals("Score: 1/2", completeDialog(fitb).findViewById<TextView>(R.id.tv_score).text.toString())
        val stored = PowerPreference.getDefaultFile()
            .getObject("key_score_quiz", Array<QuizScoreModel>::class.java, arrayOf()).toList()
        // A single stored entry, with the id score_Quiz1, holding 1 correct out of 2.
        assertEquals(listOf("score_Quiz1" to (1 to 2)), stored.map { it.score_quizID to (it.correctAnswer to it.totalQuestions) })

        // Level 2 is locked: a purchase is recorded the way the app records one.
        SharedPrefManager.getInstance(fitb).setBooleanForKey("is_item_purchased", true)
        // Level 2 is only opened here because the purchase was recorded before the tap.
        completeDialog(fitb).findViewById<View>(R.id.next_level).performClick()
        assertEquals("Level 2", text(AppDriver.follow<Activity>(fitb), R.id.heading))
    }

    @Test
    fun learnOnTheLastLevel_replayRestartsThatLevel_takeTheQuizOpensItInQuizMode_whoseNextLevelAsksToLeave() {
        val levels = ModuleScreens.open<Activity>(ModuleScreens.BLANKS)
        val learn = AppDriver.start<FragmentActivity>(ModuleScreens.tap(levels, 2, R.id.btn_quiz_category_learn))
        // Learn mode fills the boxes with the answer, so next is enabled without any typing.
        assertEquals("3", boxes(learn, 4)[0].text.toString()) // "1 + 2 = _" shown with its answer
        assertTrue(learn.findViewById<View>(R.id.btn_next).isEnabled)
        // The level has two questions, so two presses of next reach the level-complete dialog.
        next(learn); next(learn)
        // Learn mode has no score, so the score line is hidden.
        assertEquals(View.GONE, completeDialog(learn).findViewById<View>(R.id.tv_score).visibility)
        completeDialog(learn).findViewById<View>(R.id.home).performClick()
        // Home on the complete dialog starts the same level again: position 2, quiz type 0
        // (learn), without asking to leave.
        assertEquals(2 to 0, startedLevel(learn))
        assertFalse(exitAsked())

        val again = AppDriver.follow<FragmentActivity>(learn)
        assertEquals("Level 3", text(again, R.id.heading))
        next(again); next(again)
        completeDialog(again).findViewById<View>(R.id.btn_right).performClick()
        // The same position 2, now with quiz type 1, the quiz.
        assertEquals(2 to 1, startedLevel(again))
        val quiz = AppDriver.follow<FragmentActivity>(again)
        // Quiz mode starts with empty boxes and next disabled, unlike learn.
        assertEquals("", boxes(quiz, 4)[0].text.toString())
        assertFalse(quiz.findViewById<View>(R.id.btn_next).isEnabled)
        type(quiz, 4, "3"); next(quiz)
        type(quiz, 4, "1"); next(quiz)
        // Both typed answers are right, so the score is 2 of 2.
        assertEquals("Score: 2/2", completeDialog(quiz).findViewById<TextView>(R.id.tv_score).text.toString())
        completeDialog(quiz).findViewById<View>(R.id.next_level).performClick() // there is no level 4
        assertTrue(exitAsked())
        // Nothing is started: only the exit question is shown.
        assertNull(shadowOf(quiz).peekNextStartedActivity())
    }

    @Test
    fun aLetterTypedInAnEarlierWordMovesOnWithinThatWord() {
        val grid = ModuleScreens.grid {
            val q = File(AppDriver.app.filesDir, "Module/blanks/activities/1/q1.json")
            // Turns the first question into "The ___ is ___", so word 1 becomes a blank too.
            q.writeText(q.readText().replace("The car is ___\"", "The ___ is ___\""))
        }
        val levels = ModuleScreens.open<Activity>(ModuleScreens.BLANKS, grid)
        val fitb = AppDriver.start<FragmentActivity>(ModuleScreens.tap(levels, 0, R.id.btn_quiz_category_quiz))
        type(fitb, 3, "r", "e", "d")
        type(fitb, 1, "c", "a", "r")
        // Typing into word 1 after word 3 fills only word 1's boxes; word 3 keeps "red".
        assertEquals(listOf("c", "a", "r", "r", "e", "d"), (boxes(fitb, 1) + boxes(fitb, 3)).map { it.text.toString() })
    }

    @Test
    fun theKeyboardAndTheLevelCompleteDialogAreRestoredWhenTheScreenIsRecreated() {
        val levels = ModuleScreens.open<Activity>(ModuleScreens.BLANKS)
        // The controller is kept so the screen can be recreated.
        val fitb = AppDriver.controller(ModuleScreens.tap(levels, 2, R.id.btn_quiz_category_quiz))
        boxes(fitb.get(), 4)[0].requestFocus()
        AppDriver.idle(100)
        fitb.recreate()
        AppDriver.idle(100)
        // The keyboard opened by the focus is shown again on the new instance.
        assertTrue(shown(fitb.get() as FragmentActivity, KeyboardBottomSheet::class.java) != null)
        val learn = AppDriver.controller(ModuleScreens.tap(levels, 2, R.id.btn_quiz_category_learn))
        next(learn.get()); next(learn.get())
        learn.recreate()
        AppDriver.idle(100)
        // A complete dialog reached in learn mode is also shown again after recreation.
        assertTrue(shown(learn.get() as FragmentActivity, LevelCompleteDialog::class.java) != null)
    }

    @Test
    fun aOneLevelModuleListsItsLevel() {
        val grid = ModuleScreens.grid {
            val file = File(AppDriver.app.filesDir, "Module/blanks/blanks.json")
            val json = JSONObject(file.readText())
            // Index 2 is removed before index 1, so that index 1 still means the second category
            // when it is removed; one category is left.
            json.getJSONArray("categories").run { remove(2); remove(1) }
            file.writeText(json.toString())
        }
        val levels = ModuleScreens.open<Activity>(ModuleScreens.BLANKS, grid)
        assertEquals(2, levels.findViewById<RecyclerView>(R.id.list_horizontal).adapter!!.itemCount) // the level and the app-ad tile
        val row = ModuleScreens.row(levels, 0)
        // Even a single level row shows all three buttons with these labels.
        assertEquals(listOf("Learn", "Scores", "Quiz"), listOf(R.id.btn_quiz_category_learn, R.id.btn_quiz_category_scores,
            R.id.btn_quiz_category_quiz).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aManifestWithoutOrientation_onALandscapeDevice_showsTheLevelAtOnce() {
        val levels = ModuleScreens.open<Activity>(ModuleScreens.BLANKS)
        val file = File(AppDriver.app.filesDir, "manifest.json")
        // The orientation key is dropped after the levels screen opened, so only the level screen
        // started next reads the changed manifest.
        file.writeText(JSONObject(file.readText()).apply { remove("appOrientation") }.toString())
        val intent = ModuleScreens.tap(levels, 0, R.id.btn_quiz_category_learn)
        RuntimeEnvironment.setQualifiers("+land")
        // Started in landscape, the level layout is visible at once.
        assertEquals(View.VISIBLE, AppDriver.start<Activity>(intent).findViewById<View>(R.id.layout_fitb).visibility)
    }

    @Test
    fun lockedLevel2WhileUnpaid_showsTheLockAndOpensTheLockDialog_fromTheListAndFromNextLevel() {
        val levels = ModuleScreens.open<FragmentActivity>(ModuleScreens.BLANKS)
        // Row 0 has no lock, row 1 has one while nothing is purchased.
        assertEquals(View.GONE, ModuleScreens.row(levels, 0).findViewById<View>(R.id.lock).visibility)
        val lock = ModuleScreens.row(levels, 1).findViewById<ImageView>(R.id.lock)
        assertEquals(View.VISIBLE, lock.visibility)
        // The lock image loads asynchronously, so the test waits for a drawable before tapping.
        assertTrue(AppDriver.idleUntil(5000) { lock.drawable != null })
        ModuleScreens.row(levels, 1).findViewById<View>(R.id.btn_quiz_category_quiz).performClick()
        AppDriver.idle(100)
        // A quiz tap on the locked row starts no activity.
        assertNull(shadowOf(levels).peekNextStartedActivity())
        lock.performClick()
        AppDriver.idle(100)
        shown(levels, LevelLockDialog::class.java)!!.dialog!!.onBackPressed()
        AppDriver.idle(100)
        // Back removes the fragment itself, so the next lock tap has to create and show a new
        // dialog.
        assertTrue(levels.supportFragmentManager.fragments.none { it is LevelLockDialog }) // closed with back, not kept
        lock.performClick()
        AppDriver.idle(100)
        assertTrue(shown(levels, LevelLockDialog::class.java) != null)

        val learn = AppDriver.start<FragmentActivity>(ModuleScreens.tap(levels, 0, R.id.btn_quiz_category_learn))
        next(learn); next(learn)
        completeDialog(learn).findViewById<View>(R.id.next_level).performClick()
        AppDriver.idle(100)
        // Next level from level 1 meets the same lock: the lock dialog shows and no activity
        // starts.
        assertTrue(shown(learn, LevelLockDialog::class.java) != null)
        assertNull(shadowOf(learn).peekNextStartedActivity())
    }
}
