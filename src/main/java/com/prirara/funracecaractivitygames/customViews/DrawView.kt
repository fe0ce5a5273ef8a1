/*
 * Lets the user draw straight lines by dragging, with one LineModel per touch gesture running from
 * the down point to the current finger position, drawn live in white. On release, the line is
 * passed to the listener in mPathValidator through setItemsToValidate. It is kept in mPathList
 * only if isValidPath then returns true. Every onDraw repaints all kept lines plus the line being
 * dragged. The stroke is 14 or 8 pixels wide, depending on AppUtility's check of the device.
 */
package com.prirara.funracecaractivitygames.customViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.prirara.funracecaractivitygames.models.LineModel
import com.prirara.funracecaractivitygames.utility.AppUtility

@SuppressLint("ClickableViewAccessibility")
class DrawView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : View(context, attrs) {
    private val mPaint: Paint
    /**
     * Holds lines the validator accepted; nothing here removes them, so they stay drawn for the
     * view's lifetime.
     */
    private val mPathList: ArrayList<LineModel>
    /**
     * The line being dragged; it is null between gestures and created on the first event of a
     * touch.
     */
    private var mCurrentLine: LineModel? = null
    /**
     * If this is left null, isValidPath is never called and the null result is not true, so every
     * drawn line disappears on release.
     */
    var mPathValidator: IDrawViewListener? = null
    init {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.strokeJoin = Paint.Join.BEVEL //BEVEL
        mPaint.strokeCap = Paint.Cap.BUTT
        mPaint.isDither = true
        if (AppUtility().isMobileOfBottomSoftKeys(context)) {
            mPaint.strokeWidth = 14F
        } else {
            mPaint.strokeWidth = 8F
        }
        mPaint.isAntiAlias = true
        mPaint.color = Color.WHITE
        mPathList = ArrayList()
    }

    private fun drawLine(canvas: Canvas, line: LineModel) {
        canvas.drawLine(line.startX, line.startY,
            line.endX, line.endY, mPaint);
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (line in mPathList) {
            drawLine(canvas, line)
        }
        // The in-progress line is drawn last, so it appears on top of the kept lines.
        mCurrentLine?.let { drawLine(canvas, it) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mCurrentLine == null) {
            mCurrentLine = LineModel();
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mCurrentLine?.startX = event.x
                mCurrentLine?.startY = event.y
                mCurrentLine?.endX = event.x
                mCurrentLine?.endY = event.y
                // Raw screen coordinates are kept alongside view coordinates, so MatchingActivity
                // can find the item under a line end in the other list.
                mCurrentLine?.startRawX = event.rawX
                mCurrentLine?.startRawY = event.rawY
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                mCurrentLine?.endX = event.x
                mCurrentLine?.endY = event.y
                mCurrentLine?.endRawX = event.rawX
                mCurrentLine?.endRawY = event.rawY
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                mCurrentLine?.endX = event.x
                mCurrentLine?.endY = event.y
                mCurrentLine?.endRawX = event.rawX
                mCurrentLine?.endRawY = event.rawY
                // The listener receives the finished line before isValidPath is asked, so its
                // answer can depend on this particular line.
                mPathValidator?.setItemsToValidate(mCurrentLine!!)

                // Only lines accepted by the validator stay on screen
                if (mPathValidator?.isValidPath() == true) {
                    mPathList.add(mCurrentLine!!)
                }
                // Reset so the next ACTION_DOWN starts a new LineModel instead of changing one
                // already kept in mPathList.
                mCurrentLine = null
                invalidate()
            }
        }
        // Returning true for every event keeps the MOVE and UP events coming to this view after
        // DOWN.
        return true
    }
    interface IDrawViewListener {
        fun isValidPath(): Boolean
        fun setItemsToValidate(
            line: LineModel
        )
    }
}
