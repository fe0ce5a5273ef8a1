package com.prirara.funracecaractivitygames.customViews.explosionView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import com.prirara.funracecaractivitygames.callbacks.IExplosionAnimListener

import java.util.Random

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * A transparent layer over the whole window that makes a view burst: the view's picture is split
 * into small coloured particles that fly outwards and fade while the view itself shrinks away.
 * When the animation ends the layer removes itself, the view gets its look back and the listener's
 * onAnimEnd() is called once (not when the screen is torn down mid-animation). Touches are swallowed meanwhile, so a second tap can't start a
 * second navigation.
 */
@SuppressLint("ViewConstructor")
class ExplosionField private constructor(
    context: Context,
    private val mListener: IExplosionAnimListener
) : View(context) {

    private class Particle(
        val color: Int,
        val startX: Float,
        val startY: Float,
        val velocityX: Float,
        val velocityY: Float,
        val radius: Float
    )

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mParticles: List<Particle> = emptyList()
    private var mProgress = 0f
    private var mAnimator: ValueAnimator? = null
    private var mIsFinished = false
    private var mTarget: View? = null
    private var mTargetScaleX = 1f
    private var mTargetScaleY = 1f

    /**
     * Bursts [view]. No view, or one that has no size yet or can't be drawn, just ends at once, so
     * the listener is still called.
     */
    fun explode(view: View?) {
        // One field bursts one view; a second call is ignored.
        if (mAnimator != null) return
        val bitmap = view?.let { createBitmapOf(it) }
        if (bitmap == null) {
            finish(view)
            return
        }
        val viewLocation = IntArray(2)
        val fieldLocation = IntArray(2)
        view.getLocationOnScreen(viewLocation)
        getLocationOnScreen(fieldLocation)
        // Turns the view's screen position into this field's coordinates. A view at screen (100,
        // 300) over a field at (0, 50) starts at (100, 250).
        mParticles = createParticles(
            bitmap,
            (viewLocation[0] - fieldLocation[0]).toFloat(),
            (viewLocation[1] - fieldLocation[1]).toFloat()
        )
        // Particles keep only colours and positions, so the picture can be freed now.
        bitmap.recycle()

        mTarget = view
        // The original scale is kept so shrinking is relative to it and restoreTarget can put it
        // back.
        mTargetScaleX = view.scaleX
        mTargetScaleY = view.scaleY
        mAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                mProgress = it.animatedValue as Float
                // The view itself shrinks and fades out quickly, leaving only the particles.
                val shrink = max(0f, 1f - mProgress * 2f)
                view.scaleX = mTargetScaleX * shrink
                view.scaleY = mTargetScaleY * shrink
                view.alpha = shrink
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finish(view)
                }
            })
            start()
        }
    }

    // Gives the view its look back.
    private fun restoreTarget() {
        mTarget?.let {
            it.scaleX = mTargetScaleX
            it.scaleY = mTargetScaleY
            it.alpha = 1f
        }
        mTarget = null
    }

    private fun finish(view: View?) {
        if (mIsFinished) return
        mIsFinished = true
        restoreTarget()
        (parent as? ViewGroup)?.removeView(this)
        view?.invalidate()
        mListener.onAnimEnd()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mParticles.isEmpty()) return
        // Particles fade with progress: at 0.5 the alpha is 127, at 1 it is 0.
        val alpha = ((1f - mProgress) * 255).toInt().coerceIn(0, 255)
        // Gravity is in dp and grows with progress squared. At the end a particle has dropped 60dp
        // below its straight path.
        val gravity = GRAVITY * resources.displayMetrics.density
        for (particle in mParticles) {
            val x = particle.startX + particle.velocityX * mProgress
            val y = particle.startY + particle.velocityY * mProgress + gravity * mProgress * mProgress
            mPaint.color = particle.color
            // Keeps the colour's own transparency: a pixel alpha of 128 at fade 127 draws at 63.
            mPaint.alpha = Color.alpha(particle.color) * alpha / 255
            // The radius shrinks to half by the end.
            canvas.drawCircle(x, y, particle.radius * (1f - mProgress * 0.5f), mPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = true

    override fun onDetachedFromWindow() {
        // Only happens mid-animation when the screen itself goes away: the animation is dropped
        // without calling the listener, as there is no screen left to navigate from.
        if (!mIsFinished) {
            mIsFinished = true
            // Listeners go first because cancel() also fires onAnimationEnd, which would call
            // finish and the listener.
            mAnimator?.removeAllListeners()
            mAnimator?.cancel()
            restoreTarget()
        }
        super.onDetachedFromWindow()
    }

    private fun createBitmapOf(view: View): Bitmap? {
        // Bitmap.createBitmap throws for a zero size, so an unmeasured view ends the burst at
        // once.
        if (view.width <= 0 || view.height <= 0) return null
        return try {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            bitmap
        } catch (e: Exception) {
            // OutOfMemoryError is not caught: a view this large can't fit on screen anyway.
            e.printStackTrace()
            null
        }
    }

    /**
     * One particle per cell of a grid laid over the picture (at most PARTICLES_PER_SIDE per side),
     * coloured by the cell's centre pixel and sent away from the picture's centre. Fully
     * transparent cells make no particle.
     */
    private fun createParticles(bitmap: Bitmap, left: Float, top: Float): List<Particle> {
        val random = Random()
        val density = resources.displayMetrics.density
        // A 320x160 view gives cells of 20 px: a 16x8 grid, at most 128 particles, sampled at 10,
        // 30, 50 and so on. Views under 16 px use 1 px cells.
        val cell = max(1, max(bitmap.width, bitmap.height) / PARTICLES_PER_SIDE)
        val centerX = left + bitmap.width / 2f
        val centerY = top + bitmap.height / 2f
        val spread = max(bitmap.width, bitmap.height) * SPREAD_FACTOR
        val particles = ArrayList<Particle>()
        var y = cell / 2
        while (y < bitmap.height) {
            var x = cell / 2
            while (x < bitmap.width) {
                val color = bitmap.getPixel(x, y)
                if (Color.alpha(color) > 0) {
                    val startX = left + x
                    val startY = top + y
                    var dirX = startX - centerX
                    var dirY = startY - centerY
                    val length = sqrt(dirX * dirX + dirY * dirY)
                    // A cell at the very centre has no outward direction, so it gets a random one.
                    if (length < 1f) {
                        dirX = random.nextFloat() - 0.5f
                        dirY = random.nextFloat() - 0.5f
                    }
                    // The floor keeps the division finite if both random offsets come out 0.
                    val norm = max(1e-3f, sqrt(dirX * dirX + dirY * dirY))
                    // This is the distance covered over the whole animation: 0.4 to 1.4 times
                    // spread. For a 320 px side, spread is 288, so 115 to 403 px.
                    val speed = spread * (0.4f + random.nextFloat())
                    particles.add(
                        Particle(
                            color,
                            startX,
                            startY,
                            dirX / norm * speed + (random.nextFloat() - 0.5f) * spread * 0.3f,
                            dirY / norm * speed + (random.nextFloat() - 0.5f) * spread * 0.3f,
                            min(cell / 2f, MAX_RADIUS_DP * density) * (0.6f + random.nextFloat() * 0.6f)
                        )
                    )
                }
                x += cell
            }
            y += cell
        }
        return particles
    }

    companion object {
        private const val ANIMATION_DURATION = 500L
        private const val PARTICLES_PER_SIDE = 16
        private const val SPREAD_FACTOR = 0.9f
        private const val MAX_RADIUS_DP = 6f
        private const val GRAVITY = 60f

        /**
         * Lays a new field over [activity]'s whole window; call explode() on it next.
         */
        fun attach2Window(activity: Activity, listener: IExplosionAnimListener): ExplosionField {
            val rootView = activity.window.decorView as ViewGroup
            val explosionField = ExplosionField(activity, listener)
            // Added last to the decor view, so it draws above everything and gets touches first.
            rootView.addView(
                explosionField,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            return explosionField
        }
    }
}
