/*
 * Checks that the scores screen of a quiz or a fill-in level lists only the stored QuizScoreModel
 * entries whose id belongs to it. Scores are put into the default PowerPreference file inside the
 * lambda given to ModuleScreens.grid. The QUIZ and BLANKS lists are then opened from that grid,
 * and each tile's scores button starts the screen that rows() reads.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.preference.PowerPreference
import com.prirara.funracecaractivitygames.models.QuizScoreModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScoresTest {
    /** The rows the scores screen lists, as "date | time | score". */
    private fun rows(scores: Activity): List<String> {
        // With no stored entries the adapter has zero items and rows() returns an empty list.
        val n = scores.findViewById<RecyclerView>(R.id.rv_scores).adapter!!.itemCount
        return (0 until n).map { i ->
            val row = ModuleScreens.row(scores, i, R.id.rv_scores)
            // The tv_question column shows the score as "correct / total". For example,
            // QuizScoreModel(..., 1, 2) appears as "1 / 2".
            listOf(R.id.tv_date, R.id.tv_time, R.id.tv_question).joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    @Test
    fun scoresListTheStoredScoresOfThatQuizOrLevel_emptyWhenItHasNone() {
        val grid = ModuleScreens.grid {
            // Stored as the app stores finished quizzes and levels: quiz ids 11/12, fill-in level ids 1-3.
            PowerPreference.getDefaultFile().put("key_score_quiz", listOf(
                QuizScoreModel("score_Quiz11", "01-02-2026", "10:15 AM", 1, 2),
                QuizScoreModel("score_Quiz1", "02-02-2026", "11:00 AM", 2, 2),
                QuizScoreModel("score_Quiz11", "03-02-2026", "09:30 PM", 2, 2)))
        }
        val quizzes = ModuleScreens.open<Activity>(ModuleScreens.QUIZ, grid)
        val colours = AppDriver.start<Activity>(ModuleScreens.tap(quizzes, 0, R.id.btn_quiz_category_scores))
        // Quiz tile 0 shows only the two score_Quiz11 entries, in stored order; score_Quiz1 is
        // left out.
        assertEquals(listOf("01-02-2026 | 10:15 AM | 1 / 2", "03-02-2026 | 09:30 PM | 2 / 2"), rows(colours))
        val counting = AppDriver.start<Activity>(ModuleScreens.tap(quizzes, 1, R.id.btn_quiz_category_scores))
        // Quiz tile 1 has no stored entry, so its list is empty.
        assertEquals(emptyList<String>(), rows(counting))

        val levels = ModuleScreens.open<Activity>(ModuleScreens.BLANKS, grid)
        val level1 = AppDriver.start<Activity>(ModuleScreens.tap(levels, 0, R.id.btn_quiz_category_scores))
        // Level tile 0 of the fill-in list shows the score_Quiz1 entry.
        assertEquals(listOf("02-02-2026 | 11:00 AM | 2 / 2"), rows(level1))
    }
}
