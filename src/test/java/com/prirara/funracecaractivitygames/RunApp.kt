package com.prirara.funracecaractivitygames

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.SignInServer
import java.io.File

/**
 * Starts the app under Robolectric (README: `mvn -B test -Dtest=RunApp`): SplashActivity as the
 * launcher starts it, the shipped content, until the home screen shows; then prints what it shows
 * and writes target/home.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        // Sign-in calls go to this local server on port 18090; stopping it in finally frees the
        // port even when the run fails.
        val signIn = SignInServer(18090).apply { start() }
        try {
            val home = AppDriver.start<Activity>(AppDriver.launch())
            AppDriver.idle(1000)
            val root = home.window.decorView
            println("Screen reached: ${home.javaClass.name}")
            describe(root)
            // createBitmap throws for a zero width or height, so the home screen must be laid out
            // by now.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${File("target/home.png").absolutePath}")
        } finally {
            signIn.stop()
        }
    }

    private fun describe(view: View) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.visibility != View.VISIBLE) return
        // NO_ID is -1; views without an id print an empty name.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        when {
            view is TextView && view.text.isNotEmpty() -> println("  text  $name: \"${view.text}\"")
            view is ImageView -> println("  image $name: ${if (view.drawable != null) "set" else "none"}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i))
    }
}
