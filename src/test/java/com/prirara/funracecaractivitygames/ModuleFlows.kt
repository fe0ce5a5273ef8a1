package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.activities.MainActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.network.ApiClient
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.io.File
import java.util.concurrent.Executor

/** Test helpers for the module screens: the app's own paths from home on. */
object ModuleFlows {
    val files: File get() = AppDriver.app.filesDir

    /**
     * On a device Retrofit (its Android platform, chosen by java.vm.name "Dalvik") delivers callbacks on
     * the main thread; on the test JVM it would use OkHttp's thread. Gives the app's own Retrofit the
     * device's main-thread callback executor and changes nothing else.
     */
    fun retrofitCallbacksOnMainThread() {
        val main = Executor { Handler(Looper.getMainLooper()).post(it) }
        val get = ApiClient::class.java.getDeclaredMethod("getClient").apply { isAccessible = true }
        val retrofit = (get.invoke(null) as Retrofit).newBuilder().callbackExecutor(main).build()
        ApiClient::class.java.getDeclaredField("sRetrofit").apply { isAccessible = true }.set(null, retrofit)
    }

    /** First start, then home's Start button: the module grid. [beforeGrid] runs on the unpacked content. */
    fun moduleGrid(beforeGrid: () -> Unit = {}): ModuleActivity {
        val home = AppDriver.start<MainActivity>(AppDriver.launch())
        beforeGrid()
        home.findViewById<View>(R.id.startIv).performClick()
        return AppDriver.follow(home)
    }

    fun card(activity: Activity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.list_horizontal)
        list.scrollToPosition(position)
        AppDriver.idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a grid card's picture as a user would, lets its explosion play, and returns the started intent. */
    fun tap(activity: Activity, position: Int): Intent? {
        card(activity, position).findViewById<View>(R.id.itemIv).performClick()
        AppDriver.idleUntil(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    fun <T : Activity> open(from: Activity, position: Int): T = AppDriver.start(tap(from, position)!!)

    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
