/*
 * Robolectric tests that drive the app from the module grid into an HTML story and into the
 * matching game. The story test starts on the second page and walks back to the first. On each
 * page it checks the arrows, the URL the page's WebView loaded, and that fetching that URL returns
 * the same text as the unpacked file under filesDir. The matching helpers turn list rows into
 * touch gestures on DrawView, and read the game's private lists and DrawView's path list by
 * reflection. The last test edits unpacked module JSON before home opens, covering a category with
 * one activity and a locked activity.
 */
package com.prirara.funracecaractivitygames

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prirara.funracecaractivitygames.ModuleScreens.field
import com.prirara.funracecaractivitygames.ModuleScreens.files
import com.prirara.funracecaractivitygames.activities.htmlModules.ContentActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleSubCategoryAcivity
import com.prirara.funracecaractivitygames.activities.matchingActivity.MatchingActivity
import com.prirara.funracecaractivitygames.adapter.ContentPagerAdapter
import com.prirara.funracecaractivitygames.customViews.DrawView
import com.prirara.funracecaractivitygames.models.LineModel
import com.prirara.funracecaractivitygames.models.MatchingItemsModel
import com.prirara.funracecaractivitygames.quiz.ContentFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HtmlAndMatchingTest {
    /**
     * Fails the test unless the server answers 200, so error pages never reach the text
     * comparison; the whole body is read as one string.
     */
    private fun fetch(url: String): String = (URL(url).openConnection() as HttpURLConnection).run {
        assertEquals(200, responseCode)
        inputStream.bufferedReader().use { it.readText() }
    }

    @Test
    fun storyPagesAreServedByTheLocalServer_nextBackAndExitWork() {
        val grid = ModuleScreens.grid()
        val categories = ModuleScreens.open<ModuleCategoryActivity>(0, grid)       // Stories
        val pages = ModuleScreens.open<ModuleSubCategoryAcivity>(0, categories)    // Cars
        val content = ModuleScreens.open<ContentActivity>(1, pages)                // "Car colours"
        // The title shows the subcategory's name, not the tapped story's.
        assertEquals("Cars", content.findViewById<TextView>(R.id.tvContentTitle).text.toString())
        val pager = content.findViewById<ViewPager>(R.id.viewPagerContent)
        val back = content.findViewById<View>(R.id.ivContentBack)
        val next = content.findViewById<View>(R.id.ivContentNext)
        // The story opens at page 1 (row 1 was tapped). With two pages, next shows only on page 0
        // and back only on page 1. Each pass checks a page and then presses back, so the second
        // back press is made on page 0.
        for ((page, file) in listOf(1 to "cars/page2.html", 0 to "cars/page1.html")) {
            assertEquals(page, pager.currentItem)
            assertEquals(if (page == 0) View.VISIBLE else View.INVISIBLE, next.visibility)
            assertEquals(if (page == 1) View.VISIBLE else View.INVISIBLE, back.visibility)
            val shown = (pager.adapter as ContentPagerAdapter).getItem(page) as ContentFragment
            // The WebView's shadow records the last URL handed to it.
            val url = shadowOf(shown.mWebView!!).lastLoadedUrl
            assertEquals("http://localhost:8081/$file", url)
            // Equal text means the local server serves the unpacked files from filesDir.
            assertEquals(File(files, "Assets/html/$file").readText(), fetch(url))
            back.performClick()
            AppDriver.idle()
        }
        // The pager is still on page 0, so a single next press must reach page 1.
        next.performClick()
        assertEquals(1, pager.currentItem)
        content.findViewById<View>(R.id.ivContentExit).performClick()
        assertTrue(content.isFinishing)
    }

    /** Draws a line on the game's DrawView from the middle of one shown item to the middle of another. */
    private fun drag(game: MatchingActivity, from: View, to: View) {
        // Touches must be in DrawView's own coordinates, so each row's centre is shifted by
        // DrawView's offset in the window.
        val draw = game.findViewById<DrawView>(R.id.draw_view)
        fun mid(v: View): Pair<Float, Float> {
            val a = IntArray(2).also { v.getLocationInWindow(it) }
            val b = IntArray(2).also { draw.getLocationInWindow(it) }
            // Example: a 200x100 row at (300, 500) in the window, with DrawView at (0, 120), gives
            // (300 + 100, 500 - 120 + 50) = (400, 430).
            return Pair(a[0] - b[0] + v.width / 2f, a[1] - b[1] + v.height / 2f)
        }
        // One timestamp serves as both down time and event time for all three events.
        val t = SystemClock.uptimeMillis()
        for ((action, p) in listOf(MotionEvent.ACTION_DOWN to mid(from), MotionEvent.ACTION_MOVE to mid(to), MotionEvent.ACTION_UP to mid(to))) {
            // Each event is recycled once DrawView has handled it.
            MotionEvent.obtain(t, t, action, p.first, p.second, 0).also { draw.dispatchTouchEvent(it) }.recycle()
        }
        AppDriver.idle()
    }

    /**
     * Unlike ModuleScreens.row, this does not scroll, so the row must already be laid out or the
     * !! fails.
     */
    private fun row(game: MatchingActivity, list: Int, i: Int) =
        game.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView

    /** Matches every pair (after one wrong try) and returns the level-complete dialog. */
    private fun play(game: MatchingActivity): android.app.Dialog {
        // These are the game's own list objects, so the asserts below see whatever each drag
        // changes in them.
        val left = field<List<MatchingItemsModel>>(game, "mListLeftItems")
        val right = field<List<MatchingItemsModel>>(game, "mListRightItems")
        val lines = field<List<LineModel>>(game.findViewById<DrawView>(R.id.draw_view), "mPathList")
        // Picks the first right-hand item whose matching index differs from the first left item's,
        // giving a pair that must be refused.
        val wrong = right.indexOfFirst { it.itemMatchingIndex != left[0].itemMatchingIndex }
        drag(game, row(game, R.id.recyclerAlphabet, 0), row(game, R.id.recyclerAnimal, wrong))
        // A refused pair leaves no line on DrawView and marks nothing as matched.
        assertTrue(lines.isEmpty() && left.none { it.isMatchFound })
        left.forEachIndexed { i, item ->
            val j = right.indexOfFirst { it.itemMatchingIndex == item.itemMatchingIndex }
            drag(game, row(game, R.id.recyclerAlphabet, i), row(game, R.id.recyclerAnimal, j))
            assertTrue(item.isMatchFound && right[j].isMatchFound)
            assertEquals(i + 1, lines.size)
        }
        // After the last match the game shows a DialogFragment tagged "Matching Activity"; its
        // dialog holds the next-level and play-again buttons.
        return (game.supportFragmentManager.findFragmentByTag("Matching Activity") as androidx.fragment.app.DialogFragment).dialog!!
    }

    @Test
    fun matchingGame_rightPairsStayDrawn_wrongOneIsRefused_nextLevelAndPlayAgain() {
        val grid = ModuleScreens.grid()
        val categories = ModuleScreens.open<ModuleCategoryActivity>(3, grid)   // Matching
        val activities = ModuleScreens.open<ModuleSubCategoryAcivity>(0, categories) // Colours
        val first = ModuleScreens.open<MatchingActivity>(0, activities)          // Colours 1
        assertEquals("Colours 1", first.findViewById<TextView>(R.id.textViewMatchingActivity).text.toString())
        // Next level finishes this game and starts the following activity, which AppDriver.follow
        // picks up.
        play(first).findViewById<View>(R.id.next_level).performClick()
        assertTrue(first.isFinishing)
        val second = AppDriver.follow<MatchingActivity>(first)
        assertEquals("Colours 2", second.findViewById<TextView>(R.id.textViewMatchingActivity).text.toString())
        play(second).findViewById<View>(R.id.play_again).performClick()
        assertTrue(second.isFinishing)
        // Play again finishes the screen and restarts MatchingActivity at position 1, the same
        // "Colours 2" level.
        val again = shadowOf(second).nextStartedActivity
        assertEquals(MatchingActivity::class.java.name, again.component!!.className)
        assertEquals(1, again.getIntExtra("arg_selected_position_match", -1))
    }

    @Test
    fun secondCategoryWithOneActivityOpensItsGame_andALockedActivityBeforeTheTappedOneIsSkipped() {
        // Runs before home opens, so the app reads the edited JSON.
        val grid = ModuleScreens.grid {
            val numbers = File(files, "Module/matching/numbers.json")
            // numbers.json loses its activity at index 1. Tapping the Numbers card is then
            // expected to open the game directly, with no list.
            numbers.writeText(JSONObject(numbers.readText()).apply { getJSONArray("activities").remove(1) }.toString())
            val colours = File(files, "Module/matching/colours.json")
            // Adds lockedGroupId to the activity with activityId 1. This is a plain text replace,
            // so it only works if the JSON has exactly that spacing.
            colours.writeText(colours.readText().replaceFirst("\"activityId\": 1,", "\"activityId\": 1, \"lockedGroupId\": \"full_version\","))
        }
        val categories = ModuleScreens.open<ModuleCategoryActivity>(3, grid)
        val numbers = ModuleScreens.open<MatchingActivity>(1, categories)
        assertEquals("Numbers 1", numbers.findViewById<TextView>(R.id.textViewMatchingActivity).text.toString())
        assertEquals(3, field<List<MatchingItemsModel>>(numbers, "mListLeftItems").size)

        val colours = ModuleScreens.open<ModuleSubCategoryAcivity>(0, categories)
        // The lock icon is set asynchronously, so the test waits up to 5 s for row 0 to show it.
        assertTrue(AppDriver.idleUntil(5000) { ModuleScreens.row(colours, 0).findViewById<ImageView>(R.id.lock).drawable != null })
        val game = ModuleScreens.open<MatchingActivity>(1, colours)
        // Tapping row 1 must still open its own level, with items loaded and the screen not
        // finishing.
        assertEquals("Colours 2", game.findViewById<TextView>(R.id.textViewMatchingActivity).text.toString())
        assertNotNull(field<List<MatchingItemsModel>>(game, "mListLeftItems").firstOrNull())
        assertFalse(game.isFinishing)
    }
}
