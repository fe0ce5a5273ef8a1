/*
 * Extension functions for Android views. They hit-test RecyclerView children, read float values
 * from dimension resources, load images and backgrounds through GlideApp, wire a mute toggle
 * through MusicUtility, and apply a TextStyle to text views through Styles. The functions share no
 * state. Each Glide request is bound to the view it is called on.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.helper.Styles
import com.prirara.funracecaractivitygames.models.TextStyle

/**
 * Returns the topmost child whose translated bounds contain the point. Only y is shifted by the
 * RecyclerView's screen top, so y is taken in screen coordinates and x in the RecyclerView's own
 * coordinates. Example: with the list at screen y 200 and a child spanning top 0 to bottom 100,
 * any y from 200 to 300 matches.
 */
fun RecyclerView.findChildViewUnderActual(x: Float, y: Float): View? {

    val location = IntArray(2)
    // Get the xy location of the rv on screen
    this.getLocationOnScreen(location)

    // Walking from the last child to the first means that where children overlap, the one drawn on
    // top wins.
    for (i in childCount - 1 downTo 0) {
        val child = this.getChildAt(i)
        val childLeft = child.translationX + child.left
        val childRight = child.translationX + child.right
        val childTop = child.translationY + child.top
        val childBottom = child.translationY + child.bottom

        if (x >= childLeft && x <= childRight && y >= childTop + location[1] && y <= childBottom + location[1]) {
            return child
        }
    }
    // Reached when no child contains the point, including when the list is empty.
    return null
}

/**
 * Overwrites this TypedValue with the resolved resource, following references, then reads it as a
 * float.
 */
fun TypedValue.getFloat(context: Context, dimenResId: Int): Float {
    context.resources.getValue(dimenResId, this, true)
    return this.float
}

/**
 * The callback gets true when the image is ready and false when loading fails. Returning false
 * from both listener methods leaves Glide's default handling in place.
 */
fun ImageView.setAdImageFromUrl(url: String?, callBack: ((Boolean) -> Unit)? = null) {

    GlideApp.with(this).load(url)
        .placeholder(R.drawable.placeholder_img)

        .listener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                callBack?.invoke(false)
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                callBack?.invoke(true)
                return false
            }

        })
        .into(this)
}

/**
 * A null path does nothing. Otherwise the path is prefixed with the base assets path unless
 * appendBasePath is false.
 */
fun View.setBackgroundFromFile(path: String?, appendBasePath: Boolean = true) {
    path?.let {
        var finalPath = path
        if(appendBasePath)
            finalPath = AppUtility.appendBaseAssetsPath(path, context)
        GlideApp.with(this)
            .load(finalPath)
            .into(GlideDrawableTarget(this))
    }
}

/**
 * Sets the icon once at launch. Each click then builds a new MusicUtility and toggles mute for the
 * given music.
 */
fun ImageView.setForMuteImage(
    activity: Activity,
    backgroundMusic: String = ""
) {
    MusicUtility(activity).setImageOnScreenLaunch(this);
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
           MusicUtility(activity).onClickMuteButton(this@setForMuteImage, backgroundMusic)
        }
    })
}

/**
 * The width and height are dimension resource IDs, not pixels. They are converted to pixels before
 * being used to resize the image.
 */
fun ImageView.setImageFromFile(
    path: String?,
    width: Int = R.dimen.image_glide_width,
    height: Int = R.dimen.image_glide_height
) {
    path?.let {
        GlideApp.with(this)
            .load(path)
            .apply(
                RequestOptions().override(
                    resources.getDimensionPixelOffset(width),
                    resources.getDimensionPixelOffset(height)
                )
            )
            .into(this)
    }
}

/**
 * When appendBasePath is true the path must not be null, because the !! throws.
 */
fun ImageView.setImageFromFile(
    path: String?,
    appendBasePath: Boolean
) {

    GlideApp.with(this)
        .load(
            if (appendBasePath)
                AppUtility.appendBaseAssetsPath(path!!, context)
            else
                path
        )
        .into(this)
}

/**
 * With makeBiggerFont the size is style.size plus sizeToIncreaseFont, by default 15, added before
 * the conversion.
 */
fun EditText.setStyle(
    contentName: String,
    style: TextStyle,
    makeBiggerFont: Boolean = false,
    sizeToIncreaseFont: Int = 15
) {

    this.setText(contentName)
    this.setTextSize(
        Styles().convertPixelsToDp(
            if (makeBiggerFont) style.size + sizeToIncreaseFont else style.size,
            context
        )
    )
    this.alpha = Styles().setOpacity(style.opacity)
    Styles().fontStyle(style.fontFamily, context)?.let { this.typeface = it }
    this.setTextColor(Styles().parseColor(style.color))
}

fun TextView.setStyle(contentName: String, style: TextStyle, makeBiggerFont: Boolean = false, sizeToIncreaseFont: Int = 15) {
    this.text = contentName
    this.setTextSize(
        Styles().convertPixelsToDp(
            if (makeBiggerFont) style.size + sizeToIncreaseFont else style.size,
            context
        )
    )

    // textSize is read back in pixels after setTextSize, so it can be compared with the style
    // value in the next log line.
    Log.d("TLA_LOG", "Actual text size: $contentName -> $textSize")
    Log.d("TLA_LOG", "Style text size: $contentName -> ${style.size}")
    this.alpha = Styles().setOpacity(style.opacity)
    Styles().fontStyle(style.fontFamily, context)?.let { this.typeface = it }
    this.setTextColor(Styles().parseColor(style.color))
}
