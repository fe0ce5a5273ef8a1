/*
 * Exercises the home screen, the upgrade, restore and recorded-purchase paths, and the parental
 * lock, by clicking real views and reading what gets shown, stored or started. Purchase state is
 * read and set through SharedPrefManager under is_item_purchased, and the music switch under
 * is_selection_music_on. Native graphics mode gives real bitmaps, so the mute icon's state is
 * judged by the colour of one pixel. Each test launches the app afresh through HomeSupport or
 * AppDriver.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.*
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.*
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.activities.*
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.*
import com.prirara.funracecaractivitygames.activities.parent.*
import com.prirara.funracecaractivitygames.helper.Styles
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Home screen, unlock (upgrade / restore / recorded purchase) and the parental lock. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: the mute icon's colour tells ON from OFF
class HomeTest {
    /**
     * Read through getters, so each use sees the application of the current test.
     */
    private val app get() = AppDriver.app
    private val prefs get() = SharedPrefManager.getInstance(app)

    /**
     * Waits up to five seconds for a bitmap, since the icon is set asynchronously; a timeout falls
     * through to the cast below.
     */
    private fun showsGreenOnIcon(iv: ImageView): Boolean {
        AppDriver.idleUntil(5000) { iv.drawable is BitmapDrawable }
        val b = (iv.drawable as BitmapDrawable).bitmap
        val c = b.getPixel(b.width / 2, b.height / 5) // inside the round icon, above its label
        // Green must exceed red by more than 40: 0xFF30C040 gives green 192 against red 48 + 40
        // and counts as on, while a grey such as 0xFF808080 has green 128 against 168 and counts
        // as off.
        return (c shr 8 and 0xff) > (c shr 16 and 0xff) + 40 // ON is green, OFF grey
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    @Test
    fun home_startOpensTheModuleGrid_muteTogglesMusic_backAsksBeforeExiting() {
        val home = HomeSupport.home<MainActivity>()
        click(home, R.id.startIv)
        assertEquals(ModuleActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        val mute = home.findViewById<ImageView>(R.id.muteUnMuteIvMain)
        // Music is on at the first start (the key defaults to true), and the icon agrees.
        assertTrue(prefs.getBooleanByKeyForMusic("is_selection_music_on") && showsGreenOnIcon(mute))
        mute.performClick()
        AppDriver.idle()
        assertFalse(prefs.getBooleanByKeyForMusic("is_selection_music_on") || showsGreenOnIcon(mute))
        mute.performClick()
        AppDriver.idle()
        assertTrue(prefs.getBooleanByKeyForMusic("is_selection_music_on") && showsGreenOnIcon(mute))

        home.onBackPressed()
        var ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.exit_dialoge_home_message), shadowOf(ask).message)
        // The negative button keeps the dialog open state closed and home alive, so a second back
        // asks again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppDriver.idle()
        assertFalse(ask.isShowing || home.isFinishing)
        home.onBackPressed()
        ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertTrue(home.isFinishing)
    }

    @Test
    fun upgrade_passesBothLocksToBilling_whichAnswersUnpaid_andRestoreFindsNothing() {
        val home = HomeSupport.home<MainActivity>()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.upgradeIv).visibility)
        click(home, R.id.upgradeIv)
        // The upgrade offer is a dialog fragment found by its tag.
        val offer = home.supportFragmentManager.findFragmentByTag("SubCategory Activity") as DialogFragment
        offer.dialog!!.findViewById<View>(R.id.play_again).performClick()
        AppDriver.idle()
        // Accepting the offer dismisses it, which leaves its dialog null.
        assertNull(offer.dialog)
        // The parental lock follows the offer and has to be answered before billing is reached.
        HomeSupport.unlock(home)
        assertNull(home.supportFragmentManager.findFragmentByTag("Parental Lock"))
        // The store is not reachable here: nothing is recorded and nothing unlocks.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // Billing gives no purchase in the test, so the flag stays false and the upgrade button
        // stays visible.
        assertFalse(prefs.getBooleanByKey("is_item_purchased"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.upgradeIv).visibility)

        click(home, R.id.restoreIv)
        assertEquals(app.getString(R.string.not_purchased_item), ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.getBooleanByKey("is_item_purchased"))
    }

    @Test
    fun recordedPurchase_hidesUpgradeAndRestore_andOpensTheLockedLevel() {
        // The home intent is kept so home can be started again after the purchase is recorded.
        val homeIntent = AppDriver.launch()
        val home = AppDriver.start<MainActivity>(homeIntent)
        click(home, R.id.startIv)
        val grid = AppDriver.follow<ModuleActivity>(home)
        val modules = grid.findViewById<RecyclerView>(R.id.list_horizontal)
        // The module's place in the manifest's sequence is also its position in the grid.
        val blanks = BaseActivity.rootManifest(app).sequence.indexOf("blanks")
        modules.findViewHolderForAdapterPosition(blanks)!!.itemView.findViewById<View>(R.id.itemIv).performClick()
        // Opening a module is not immediate, so the test waits up to five seconds for the intent.
        AppDriver.idleUntil(5000) { shadowOf(grid).peekNextStartedActivity() != null }
        val levelsIntent = shadowOf(grid).nextStartedActivity

        // Level 2 is locked (user.json): its buttons do nothing, its lock offers the upgrade.
        var levels = AppDriver.start<FillInTheBlankCategoryActivity>(levelsIntent)
        // Position 1 is level 2, which is locked until a purchase is recorded.
        var level2 = levels.findViewById<RecyclerView>(R.id.list_horizontal).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, level2.findViewById<View>(R.id.lock).visibility)
        level2.findViewById<View>(R.id.btn_quiz_category_learn).performClick()
        assertNull(shadowOf(levels).nextStartedActivity)
        level2.findViewById<View>(R.id.lock).performClick()
        AppDriver.idle()
        // The lock opens the upgrade offer under the tag "Quiz Activity".
        assertTrue((levels.supportFragmentManager.findFragmentByTag("Quiz Activity") as DialogFragment).dialog!!.isShowing)

        // A purchase, recorded as the app records one (BaseActivity.afterProductPurchased).
        prefs.setBooleanForKey("is_item_purchased", true)
        // A new home reads the recorded purchase when it starts, so upgrade and restore are
        // hidden.
        val home2 = AppDriver.start<MainActivity>(homeIntent)
        assertEquals(View.GONE, home2.findViewById<View>(R.id.upgradeIv).visibility)
        assertEquals(View.GONE, home2.findViewById<View>(R.id.restoreIv).visibility)
        // The same levels intent, started again, now shows level 2 unlocked.
        levels = AppDriver.start(levelsIntent)
        level2 = levels.findViewById<RecyclerView>(R.id.list_horizontal).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.GONE, level2.findViewById<View>(R.id.lock).visibility)
        level2.findViewById<View>(R.id.btn_quiz_category_learn).performClick()
        assertEquals(FillInTheBlankActivity::class.java.name, shadowOf(levels).nextStartedActivity.component!!.className)
    }

    @Test
    fun parentalLock_showsTheCodeInWords_refusesAWrongCode_andLetsTheRightOneIn() {
        val home = HomeSupport.home<MainActivity>()
        click(home, R.id.parentSectionIv)
        val lock = HomeSupport.lock(home)
        val d = lock.dialog!!
        val code = HomeSupport.shownCode(lock)
        assertTrue(code, code.matches(Regex("[0-9]{3}")))
        // Joins the three input boxes, so empty boxes add nothing.
        fun input() = listOf(R.id.tv_input1, R.id.tv_input2, R.id.tv_input3).joinToString("") { d.findViewById<TextView>(it).text }

        // Two keys fill two of the three boxes, and no code is checked yet.
        HomeSupport.type(lock, "98")
        assertEquals("98", input())
        d.findViewById<View>(R.id.iv_backspace).performClick()
        assertEquals("9", input())
        // After backspace one 9 is left, so only two more fit; the third box completes a wrong
        // code and the last key changes nothing.
        HomeSupport.type(lock, "999") // the code is 100..300, so 999 is wrong; a 4th key is ignored
        assertEquals("999", input())
        assertEquals(app.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        // nextStartedActivity consumes the intent it returns, so each later null check only sees
        // what started after it.
        assertNull(shadowOf(home).nextStartedActivity)

        // Three presses clear the three boxes.
        repeat(3) { d.findViewById<View>(R.id.iv_backspace).performClick() }
        assertEquals("", input())
        HomeSupport.type(lock, code)
        assertFalse(d.isShowing)
        // The right code closes the lock and opens the parent section.
        assertEquals(ParentSectionActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        click(home, R.id.parentSectionIv) // closing a new lock opens nothing
        HomeSupport.lock(home).dialog!!.findViewById<View>(R.id.iv_close).performClick()
        AppDriver.idle()
        assertNull(home.supportFragmentManager.findFragmentByTag("Parental Lock"))
        // Closing the lock removes its fragment and starts no activity.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun parentalLock_isShownAgainWhenHomeIsRecreated() {
        val home = HomeSupport.homeController()
        click(home.get(), R.id.parentSectionIv)
        // Recreating the activity brings the lock's dialog back on the new instance.
        home.recreate()
        AppDriver.idle()
        assertTrue(HomeSupport.lock(home.get() as MainActivity).dialog!!.isShowing)
    }

    @Test
    fun everyShippedFontLoadsByTheFamilyNameContentGives() { // e.g. "Raleway-Bold" for fonts/Raleway-Bold.ttf
        // Every font file in the assets must load by its name without the extension.
        app.assets.list("fonts")!!.forEach { assertNotNull(it, Styles().fontStyle(it.substringBeforeLast('.'), app)) }
    }
}
