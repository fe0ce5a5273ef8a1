package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.network.ApiClient
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.io.File
import java.util.concurrent.Executor

/** Reaches a module's screens the way a user does: first start, home, Start, a module card. */
object ModuleScreens {
    /**
     * QUIZ and BLANKS are the positions of the Quiz and Fill in cards in the grid.
     */
    const val QUIZ = 1
    const val BLANKS = 2
    val files: File get() = AppDriver.app.filesDir

    /**
     * On a device Retrofit (its Android platform, chosen by java.vm.name "Dalvik") delivers callbacks on
     * the main thread; on the test JVM it would use OkHttp's thread. Gives the app's own Retrofit the
     * device's main-thread callback executor and changes nothing else.
     */
    fun retrofitCallbacksOnMainThread() {
        // Each callback is posted to the main looper, which the tests drive.
        val main = Executor { Handler(Looper.getMainLooper()).post(it) }
        val get = ApiClient::class.java.getDeclaredMethod("getClient").apply { isAccessible = true }
        // getClient is called first so that a client exists. newBuilder keeps its settings and
        // changes only the callback executor.
        val retrofit = (get.invoke(null) as Retrofit).newBuilder().callbackExecutor(main).build()
        // The static sRetrofit field is overwritten with the copy.
        ApiClient::class.java.getDeclaredField("sRetrofit").apply { isAccessible = true }.set(null, retrofit)
    }

    /** First start, then [beforeHome] (e.g. to alter unpacked files), home, Start: the module grid. */
    fun grid(beforeHome: () -> Unit = {}): ModuleActivity {
        // Runs the first start and returns the home intent without starting it, so beforeHome can
        // change files first.
        val homeIntent = AppDriver.launch()
        beforeHome()
        val home = AppDriver.start<Activity>(homeIntent)
        home.findViewById<View>(R.id.startIv).performClick()
        return AppDriver.follow(home)
    }

    /** The screen that module card [card] of [grid] opens. */
    fun <T : Activity> open(card: Int, grid: Activity = grid()): T = AppDriver.start(tap(grid, card, R.id.itemIv))

    /** The item view of row [row] of the RecyclerView [list], laid out. */
    fun row(activity: Activity, row: Int, list: Int = R.id.list_horizontal): View {
        val rv = activity.findViewById<RecyclerView>(list)
        // Rows outside the screen have no view holder, so the list scrolls to the row and lays out
        // first.
        rv.scrollToPosition(row)
        AppDriver.idle()
        return rv.findViewHolderForAdapterPosition(row)!!.itemView
    }

    /** Taps view [id] of row [row] in [list] and returns the intent of the activity that starts. */
    fun tap(activity: Activity, row: Int, id: Int, list: Int = R.id.list_horizontal): Intent {
        row(activity, row, list).findViewById<View>(id).performClick()
        // Waits up to 5 s. If nothing starts, nextStartedActivity is null.
        AppDriver.idleUntil(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        // This consumes the started intent, unlike peekNextStartedActivity.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * getDeclaredField searches only the owner's own class, not its superclasses.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
