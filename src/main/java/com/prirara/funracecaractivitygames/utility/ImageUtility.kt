/*
 * Captures the screen as a bitmap, saves it as a JPEG in the external Pictures folder, and asks
 * the media scanner to pick up the new file; it also runs a looping scale animation on an image
 * view. takeScreenshot chooses the capture path by API level. On O and above it copies window
 * pixels asynchronously through getScreenShotFromView. Below O it reads the view drawing cache
 * synchronously through getScreenShot. Both paths end in saveScreenshot, which writes the file,
 * then calls refreshGallery and shows a toast.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator

import com.prirara.funracecaractivitygames.R

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * ImageUtility class.
 */

class ImageUtility
{
    private fun refreshGallery(activity: Activity, filePath: String)
    {
        try
        {
            // Image has been created in the Images folder
            // The line below will make the new Image visible in the Gallery-app by (hopefully) broadcasting the new file being created
            Log.d("Screenshot", "File path: $filePath")
            // On KITKAT and above only the one new file is scanned; older versions get a
            // media-mounted broadcast for the whole external storage root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(File(filePath))
                intent.data = contentUri
                activity.sendBroadcast(intent)
            }
            else
            {
                activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                        Environment.getExternalStorageDirectory())))
            }
        }
        catch (e: Exception)
        {
            // Any broadcast error is logged and swallowed, so saveScreenshot still goes on to show
            // its toast.
            e.printStackTrace()
            Log.e("Screenshot", e.message.toString())
        }
    }

    private fun saveScreenshot(bitmap: Bitmap?, activity: Activity)
    {
        // Declared outside the try so the finally block can close it; it stays null if opening the
        // file throws.
        var outputStream: FileOutputStream? = null
        try
        {
            // Save the given bitmap to device storage
            val fileName = "/Screenshot_" + System.currentTimeMillis() + ".jpg"
            val dir: File = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES)
            if (!dir.exists())
            {
                dir.mkdirs()
            }
            val file = File(dir.toString() + fileName)
            outputStream = FileOutputStream(file)
            // With a null bitmap an empty file is still created, flushed, passed to the gallery
            // refresh and reported by the toast.
            if (bitmap != null)
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
            // Always non-null here, because the constructor on the line above either returned a
            // stream or threw into a catch.
            outputStream!!.flush()
            // The refresh and toast are reached only when opening, compressing and flushing threw
            // nothing; the catches below only print the error.
            refreshGallery(activity, file.absolutePath)
            Toast.makeText(activity, activity.getString(R.string.image_saved), Toast.LENGTH_LONG).show()
        }
        catch (fEx: FileNotFoundException)
        {
            fEx.printStackTrace()
        }
        catch (ex: IOException)
        {
            ex.printStackTrace()
        }
        finally
        {
            // Runs on every path; the ?. skips close when the stream was never opened.
            outputStream?.close()
        }
    }

    /**
     * This method helps to take screenshot of the root view of a view
     *     @param view view
     */
    fun getScreenShot(view: View): Bitmap
    {
        // The root view is the top of the hierarchy, so the whole window is captured whichever
        // child view is passed in.
        val rootView = view.rootView
        rootView.isDrawingCacheEnabled = true
        rootView.buildDrawingCache(true)
        // Copies the cache bitmap so the returned image does not depend on the cache that the next
        // line turns off.
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false
        return bitmap
    }


    /**
     * This method helps to take screenshot by taking a view
     * @param view view
     * @param activity activity
     * @param callback callback
     */
    fun getScreenShotFromView(view: View, activity: Activity, callback: ((image: Bitmap) -> Unit))
    {
        try
        {
            val window = activity.window
            // With no window nothing is captured and the callback is never called.
            if (window != null)
            {
                // A zero width or height makes createBitmap throw; the catch below takes it, and
                // the callback is not called.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val locationOfViewInWindow = IntArray(2)
                // Gives window coordinates for the copy area; a 1080x1800 view at (0, 48) gives
                // Rect(0, 48, 1080, 1848).
                view.getLocationInWindow(locationOfViewInWindow)
                // Below O no copy is requested and the callback never runs; takeScreenshot only
                // uses this method on O and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    PixelCopy.request(
                        window, Rect(
                            locationOfViewInWindow[0], locationOfViewInWindow[1],
                            locationOfViewInWindow[0] + view.width,
                            locationOfViewInWindow[1] + view.height
                        ),
                        bitmap,
                        { copyResult ->
                            if (copyResult == PixelCopy.SUCCESS)
                            {
                                // Only a successful copy reaches the callback; any other result is
                                // dropped without notice.
                                callback(bitmap)
                            }
                        },
                        Handler()
                    )
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * This method will be used to enlarge and shrink a image view or change in scaleX and scaleY of an image view.
     * @param iv ImageView
     */
    fun imageViewPlayAnimation(iv: ImageView)
    {
        // A single value animates from the view's current scale to 1.2.
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f)
        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(iv, scaleX, scaleY)
        scaleAnimator.duration = 310
        scaleAnimator.repeatCount = ValueAnimator.INFINITE
        // REVERSE with INFINITE repeats grows the view over 310 ms, shrinks it over the next 310
        // ms, and keeps doing so.
        scaleAnimator.repeatMode = ValueAnimator.REVERSE
        scaleAnimator.start()
    }

    /**
     * Take screenshot and save it on device storage
     * @param activity activity
     * @param webView webView
     */
    fun takeScreenshot(activity: Activity, webView: WebView)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // The web view's root view is the window root, so the whole window is captured,
                // not just the web content.
                val view = webView.rootView
                getScreenShotFromView(view, activity)
                {
                    // Runs later, when the pixel copy finishes, after takeScreenshot has returned;
                    // saveScreenshot has its own error handling.
                    saveScreenshot(it, activity)
                }
            }
            else
            {
                // getScreenShot takes the rootView of this decor view and captures the whole
                // window synchronously.
                val webRootView = activity.window.decorView
                val screenBitmap = getScreenShot(webRootView)
                saveScreenshot(screenBitmap, activity)
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }
}
