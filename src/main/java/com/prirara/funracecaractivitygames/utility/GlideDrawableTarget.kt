package com.prirara.funracecaractivitygames.utility

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * Loads a drawable as the background of a view.
 *
 * @param mTargetView view whose background is set
 */
class GlideDrawableTarget(private val mTargetView: View) : BaseTarget<Drawable>()
{

    /**
     * Reports the original image size, so Glide never scales the drawable to the view before it
     * becomes the background.
     */
    override fun getSize(cb: SizeReadyCallback)
    {
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    }

    override fun removeCallback(cb: SizeReadyCallback)
    {
        // No callbacks are kept, so there is nothing to remove
    }

    /**
     * The transition is ignored and the drawable is swapped in at once.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?)
    {
        mTargetView.background = resource
    }
}
