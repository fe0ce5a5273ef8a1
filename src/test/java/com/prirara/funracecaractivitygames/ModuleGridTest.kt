/*
 * Robolectric tests of the module grid: card titles and locks, the explosion shown before a card
 * opens its screen, and the unlock dialog for a module locked in user.json. They also cover
 * downloading a missing module and locating the last card in landscape. askDownload deletes the
 * unpacked matching.json before home opens and starts a local web server. That server offers a zip
 * built from the shipped module, nothing at all, or a file that is not a zip. It then taps the
 * Matching card, confirms the download and hands the grid to each test's checks, stopping the
 * server in a finally block.
 */
package com.prirara.funracecaractivitygames

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.ModuleScreens.files
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.customViews.explosionView.ExplosionField
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.ModuleCategory
import fi.iki.elonen.SimpleWebServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ModuleGridTest {
    /**
     * Counts ExplosionField views attached to the decor view: 1 while a card explodes, 0 once it
     * has finished.
     */
    private fun explosions(grid: ModuleActivity) =
        (0 until (grid.window.decorView as ViewGroup).childCount).count { (grid.window.decorView as ViewGroup).getChildAt(it) is ExplosionField }

    @Test
    fun gridShowsTheFourModules_eachCardExplodesThenOpensItsScreen() {
        val grid = ModuleScreens.grid()
        assertEquals(5, grid.findViewById<RecyclerView>(R.id.list_horizontal).adapter!!.itemCount) // + house-ad tile
        val modules = listOf(
            Triple("Stories", "stories", ModuleCategoryActivity::class.java),
            Triple("Quiz", null, QuizCategoryActivity::class.java),
            Triple("Fill in", "blanks", FillInTheBlankCategoryActivity::class.java),
            Triple("Matching", "matching", ModuleCategoryActivity::class.java)
        )
        modules.forEachIndexed { i, (name, id, screen) ->
            val card = ModuleScreens.row(grid, i)
            assertEquals(name, card.findViewById<TextView>(R.id.itemTextViewTitle).text.toString())
            // the shipped user.json locks only "blanks_2_0", a level inside Fill in: no module card is locked
            assertNull(card.findViewById<ImageView>(R.id.lock).drawable)
            card.findViewById<View>(R.id.itemIv).performClick()
            assertEquals(1, explosions(grid))
            // Nothing starts while the explosion plays; only after a second of idling has the
            // field gone and the intent been sent.
            assertNull(shadowOf(grid).peekNextStartedActivity())
            AppDriver.idle(1000)
            assertEquals(0, explosions(grid))
            val next = shadowOf(grid).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            // Whatever its key, the intent must carry exactly one ModuleCategory extra with the
            // expected moduleId. Quiz has no id to check.
            if (id != null) assertEquals(id, next.extras!!.keySet().map { next.extras!!.get(it) }.filterIsInstance<ModuleCategory>().single().moduleId)
        }
    }

    @Test
    fun aModuleLockedInUserJsonShowsTheLockAndOpensTheUnlockDialogInstead() {
        val grid = ModuleScreens.grid {
            // Overwrites the shipped user.json so that only matching_1 (the Matching card, row 3)
            // is locked.
            File(files, "user.json").writeText("""{"lockedItems":[{"cost":0,"groupId":"full_version","itemId":"matching_1"}]}""")
        }
        // Lock icons are set asynchronously, so the test waits up to 5 s.
        assertTrue(AppDriver.idleUntil(5000) { ModuleScreens.row(grid, 3).findViewById<ImageView>(R.id.lock).drawable != null })
        assertNull(ModuleScreens.row(grid, 0).findViewById<ImageView>(R.id.lock).drawable)
        ModuleScreens.row(grid, 3).findViewById<View>(R.id.itemIv).performClick()
        AppDriver.idle(1000)
        // The tap opens a LevelLockDialog tagged "Module Activity" instead of starting a screen.
        assertTrue(grid.supportFragmentManager.findFragmentByTag("Module Activity") is LevelLockDialog)
        assertNull(shadowOf(grid).nextStartedActivity)
    }

    /** Serves `<app folder>Module/matching.zip` on the asset server address, made of the shipped module plus one new image ([corrupt]: no zip at all). */
    private fun assetServer(withZip: Boolean, corrupt: Boolean): SimpleWebServer {
        val root = Files.createTempDirectory("assets").toFile()
        // Placed under the app-folder prefix inside the served root, so the URL path repeats that
        // prefix.
        val zip = File(root, Constants.getAppFolderName(AppDriver.app.packageName) + "Module/matching.zip")
        zip.parentFile.mkdirs()
        // A corrupt file wins over withZip. With both false no file exists, and the server answers
        // 404.
        if (corrupt) zip.writeText("not a zip")
        else if (withZip) ZipOutputStream(zip.outputStream()).use { out ->
            val module = File(files, "Module/matching")
            module.walk().filter { it.isFile }.forEach {
                // Entry names are rebuilt with forward slashes under "Module/matching/". For
                // example, x/y.json becomes Module/matching/x/y.json, so unpacking into filesDir
                // recreates the shipped tree.
                out.putNextEntry(ZipEntry("Module/matching/" + it.relativeTo(module).invariantSeparatorsPath))
                out.write(it.readBytes())
            }
            // An image the shipped module lacks proves the files came from the download; its bytes
            // are copied from lock-icon.png.
            out.putNextEntry(ZipEntry("Assets/match/downloaded.png"))
            out.write(File(files, "Assets/lock-icon.png").readBytes())
        }
        return SimpleWebServer("127.0.0.1", 18091, root, true).apply { start() }
    }

    private fun askDownload(withZip: Boolean, corrupt: Boolean = false, check: (ModuleActivity, File) -> Unit) {
        val json = File(files, "Module/matching/matching.json")
        lateinit var server: SimpleWebServer
        // The server starts before home, and deleting matching.json makes the module count as
        // missing.
        val grid = ModuleScreens.grid { server = assetServer(withZip, corrupt); json.delete() }
        try {
            ModuleScreens.row(grid, 3).findViewById<View>(R.id.itemIv).performClick()
            AppDriver.idle()
            // The first tap only asks for confirmation; the download starts from the positive
            // button.
            val confirm: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(grid.getString(R.string.confirm_download_module), shadowOf(confirm).message.toString())
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            check(grid, json)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aMissingModuleIsDownloadedFromTheAssetServerThenOpens() = askDownload(true) { grid, json ->
        assertTrue(AppDriver.idleUntil { shadowOf(grid).peekNextStartedActivity() != null })
        assertEquals(grid.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast())
        assertTrue(json.exists() && File(files, "Assets/match/downloaded.png").exists())
        // The download must leave no top-level matching folder in filesDir.
        assertFalse(File(files, "matching").exists())
        assertEquals(ModuleCategoryActivity::class.java.name, shadowOf(grid).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedDownloadShowsTheErrorAndLeavesTheModuleMissing() = askDownload(false) { grid, json ->
        assertTrue(AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(grid.getString(R.string.error_404), ShadowToast.getTextOfLatestToast())
        // Another second of idling shows that nothing is created or started late.
        AppDriver.idle(1000)
        assertFalse(json.exists() || File(files, "matching").exists())
        assertNull(shadowOf(grid).nextStartedActivity)
    }

    @Test
    fun aCorruptModuleZipShowsTheErrorAndLeavesTheModuleMissing() = askDownload(true, corrupt = true) { grid, json ->
        assertTrue(AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() != null })
        // A file that is not a zip is reported with the generic error, and the module stays
        // missing.
        assertEquals(grid.getString(R.string.some_unknown_error), ShadowToast.getTextOfLatestToast())
        assertFalse(json.exists())
    }

    @Test
    @Config(qualifiers = "+land") // three rows do not fit: scrolling to the last card detaches the first row
    fun theLastCardIsFoundInTheScrolledGrid() {
        val grid = ModuleScreens.grid()
        val list = grid.findViewById<RecyclerView>(R.id.list_horizontal)
        // ModuleScreens.row scrolls to the last card, so it is laid out even though the first row
        // is not.
        val last = ModuleScreens.row(grid, list.adapter!!.itemCount - 1)
        val helper = LandscapeHelper(grid)
        // LandscapeHelper must report the same size and screen position as the laid-out last card.
        assertArrayEquals(intArrayOf(last.width, last.height), helper.getWidthHeightLastItem(list))
        assertArrayEquals(IntArray(2).also { last.getLocationOnScreen(it) }, helper.getLeftTopOfLastItem(list))
    }
}
