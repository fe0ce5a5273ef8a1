/*
 * Static helpers, kept in the companion object, for dates, dp and px conversion, hiding the
 * keyboard and system UI, intents, styled links, bitmaps and JSON files. The class holds no
 * fields, so each call works only on the Context, Activity or View passed in. setUpTouchUI builds
 * on hideSystemKeyboard, and composeEmail falls back to showToast. isMobileOfBottomSoftKeys and
 * shareUtility sit outside the companion and need an AppUtility instance.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.TypedValue
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.AssetsHelper

import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

class AppUtility {

    companion object {

        /**
         * Formats the current moment in the device's default locale. An invalid pattern makes
         * SimpleDateFormat throw.
         */
        @JvmStatic
        fun getCurrentDateString(format: String = "dd-MM-yyyy"): String {
            return SimpleDateFormat(format,Locale.getDefault()).format(Date())
        }

        /**
         * Sets scaledDensity to the configuration's font scale times the density, then writes both
         * back into the resources. For example, fontScale 1.3 at density 2.0 gives 2.6.
         */
        fun adjustFontScale(context: Context, configuration: Configuration) {

            Log.d("TLA_LOG", "Font scale: ${configuration.fontScale}")
            val metrics = context.resources.displayMetrics
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            @Suppress("DEPRECATION")
            wm.getDefaultDisplay().getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context.resources.updateConfiguration(configuration, metrics)
        }

        /**
         * Converts dp to pixels with the activity's density and truncates the result: 10 dp at
         * density 1.5 gives 15.
         */
        fun DpToPx(activity: Activity, dp: Int): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), activity.resources.displayMetrics).toInt()
        }

        /**
         * Uses the system-wide density, not an activity's, and truncates the result: 46 px at
         * density 3.0 gives 15.
         */
        fun pxToDp(px: Int): Int {
            return (px / Resources.getSystem().displayMetrics.density).toInt()
        }

        @JvmStatic
        fun hideSystemKeyboard(activity: Activity, view: View) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Adds the hiding listener to the view and, through recursion, to every descendant that is
         * not an EditText, so tapping an EditText can still open the keyboard.
         */
        @JvmStatic
        fun setUpTouchUI(view: View, activity: BaseActivity) {
            //Set up touch listener for non-Edittext views to hide keyboard.
            view.setOnTouchListener { v, event ->
                activity.hideSystemUI()
                hideSystemKeyboard(activity, view)
                // Returning false leaves the touch unconsumed, so the view's own click and scroll
                // handling still runs.
                false
            }
            //If a layout container, iterate over children and seed recursion.
            if (view is ViewGroup) {
                val childCount = view.childCount
                for (i in 0 until childCount) {
                    val innerView = view.getChildAt(i)
                    if (innerView !is EditText) setUpTouchUI(innerView, activity)
                }
            }
        }

        /**
         * Converts the pixel dimension back to dp through pxToDp. If the resource lookup throws,
         * 15 is used instead.
         */
        @JvmStatic
        fun getBiggerFontSize(context: Context): Int {
            val sizeInDp = try {
                pxToDp(context.resources.getDimensionPixelSize(R.dimen.increase_font_text_size))
            } catch (e: Exception) {
                Log.d("TLA_LOG", "Exception: $e")
                e.printStackTrace()
                15
            }
            Log.d("TLA_LOG","Bigger font size: $sizeInDp")
            return sizeInDp
        }

        /**
         * A ParseException is logged and null is returned, so callers must handle a missing date.
         */
        @JvmStatic
        fun convertStringToDate(value: String, format: String = "dd-MM-yyyy"):Date? {
            val formatter = SimpleDateFormat(format, Locale.getDefault())
            var date: Date? = null
            try {
                date = formatter.parse(value)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return date
        }

        /**
         * Starts the mailto intent only when some activity resolves it. Otherwise it shows the
         * not-installed message as a toast instead of calling startActivity.
         */
        @JvmStatic
        fun composeEmail(activity: Activity, addresses: Array<String>, subject: String?, body: String?) {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:") // only email apps should handle this
                putExtra(Intent.EXTRA_EMAIL, addresses)
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
            }
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                showToast(activity,activity.getString(R.string.email_app_not_installed))
            }
        }

        @JvmStatic
        fun showToast(context: Context, msg: String, length: Int = Toast.LENGTH_SHORT) = Toast.makeText(context, msg, length).show()

        /**
         * Makes the whole text one bold, coloured link. A tap plays the selection sound through
         * MusicUtility and then runs the optional callback. If textView is null, the span is built
         * but nothing is shown.
         */
        @JvmStatic
        fun createHyperLink(activity: BaseActivity, contentText: String, textView: TextView?,colorRes: Int = R.color.colorOrange, callback: (() -> Unit)? = null) {
            val ss = SpannableString(contentText)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MusicUtility(activity).onSelection()
                    callback?.invoke()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The clickable span turns off its own underline. The underline comes from the
                    // separate UnderlineSpan added over the same range below.
                    ds.isUnderlineText = false
                    ds.isFakeBoldText = true
                    ds.color = ContextCompat.getColor(activity, colorRes)
                }
            }
            ss.setSpan(clickableSpan, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(UnderlineSpan(), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView?.setText(ss, TextView.BufferType.SPANNABLE)
            // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight
            // hides the press background.
            textView?.movementMethod = LinkMovementMethod.getInstance()
            textView?.highlightColor = Color.TRANSPARENT
        }

        /**
         * Only the LANDSCAPE value maps to landscape. Every other string, including an unknown
         * one, maps to portrait.
         */
        @JvmStatic
        fun getIntOrientation(orientation: String):Int {
            return when(orientation) {
                AppOrientation.LANDSCAPE -> Configuration.ORIENTATION_LANDSCAPE
                else -> Configuration.ORIENTATION_PORTRAIT
            }
        }

        @JvmStatic
        fun isServiceRunning(context: Context,serviceClass: Class<*>): Boolean{

            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Integer.MAX_VALUE puts no limit on how many services are listed. The first match
            // returns true.
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
               if(service.service.className.equals(serviceClass.getName())) {
                   return true
               }
            }
            return false;
        }

        /**
         * Requests 32-bit ARGB output and closes the stream afterwards. Any exception is printed
         * and gives null, and decodeStream can also return null for data it cannot decode.
         */
        @JvmStatic
        fun getBitmap(path: String): Bitmap? {
            try {
                val f = File(path)
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                return FileInputStream(f).use { BitmapFactory.decodeStream(it,null,options) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Rejects a null context and an Activity that is destroyed or finishing. Any other context
         * counts as valid.
         */
        @JvmStatic
        fun isValidContextForGlide(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            if (context is Activity) {
                if (context.isDestroyed || context.isFinishing) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isAppInstalled(context: Context,packageName: String): Boolean {
            val pm = context.packageManager
            return try {
                pm.getApplicationInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        fun appendBaseAssetsPath(path: String,context: Context): String {
            // No separator is inserted before Assets/, so the helper's path is used exactly as
            // returned.
            return "${AssetsHelper(context).fileDirectoryPath()}Assets/".plus(path)
        }

        /**
         * If no activity handles the URL, the exception is swallowed and nothing happens.
         */
        @JvmStatic
        fun openIntent(activity: Activity,url: String) {
            try {
                val uri = Uri.parse(url)
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
            }
        }

        /**
         * Reads the whole file into memory. I/O and JSON errors propagate to the caller.
         */
        fun <T> readJson(path: String, castType: Class<T>): T {
            val json = FileReader(path).use { it.readText() }
            val gson = Gson()
            return gson.fromJson(json, castType)
        }

        /**
         * The file must hold a top-level JSON array. Each element is turned back into a string and
         * decoded on its own with the element class, so no generic list type is needed.
         */
        fun <T> readJsonList(path: String, castType: Class<T>): ArrayList<T> {
            val json = FileReader(path).use { it.readText() }
            val gson = Gson()
            val jsonArray = JSONArray(json)
            val result = ArrayList<T>()
            for (i in 0 until jsonArray.length()) {
                val jsonString = jsonArray[i].toString()
                result.add(gson.fromJson(jsonString,castType))
            }
            return result
        }

    }

    /**
     * True only when the device has neither a permanent menu key nor a hardware back key.
     */
    fun isMobileOfBottomSoftKeys(context : Context):Boolean{
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val hasBackKey =
            KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        return !hasMenuKey && !hasBackKey
    }

    fun shareUtility(context: Context,shareText:String){
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }
        ContextCompat.startActivity(context,sendIntent, null)
    }
}
