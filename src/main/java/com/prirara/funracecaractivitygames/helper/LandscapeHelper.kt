package com.prirara.funracecaractivitygames.helper

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

class LandscapeHelper(private val activity: Activity) {

    // To get location of last item position from recyclerview
    private fun getLastItemPosition(recyclerView: RecyclerView): IntArray {

        // Order is left, right, top, bottom, in pixels relative to the RecyclerView; all four stay
        // 0 if nothing is read.
        val lastItemPosition = intArrayOf(0, 0, 0, 0)
        // Null when the RecyclerView has no adapter; an empty adapter gives -1.
        val lastItemNumber = recyclerView.adapter?.itemCount?.minus(1)
        // findViewByPosition takes the adapter position, so the last item is found wherever the
        // list is scrolled; it returns null while that item is not laid out.
        val lastItem = lastItemNumber?.let { recyclerView.layoutManager?.findViewByPosition(it) }

        // The !! below throws when the last item is not laid out or there is no adapter.
        lastItem.let {
            lastItemPosition[0] = it!!.left
            lastItemPosition[1] = it.right
            lastItemPosition[2] = it.top
            lastItemPosition[3] = it.bottom
            Log.i("lastItemPosition", "${lastItemPosition[0]}, ${lastItemPosition[1]}, ${lastItemPosition[2]}, ${lastItemPosition[3]}")
        }
        return lastItemPosition
    }

    // Values other than 0, MATCH_PARENT and WRAP_CONTENT are dimension resource ids
    private fun setMarginDimensions(margin: Int): Int {
        return if (margin != 0 && margin != MATCH_PARENT && margin != WRAP_CONTENT)
            (activity.resources.getDimension(margin)).toInt()
        else margin
    }

    // To get left top position of last item position from recyclerview
    fun getLeftTopOfLastItem(recyclerView: RecyclerView): IntArray {

        // Filled by getLocationOnScreen as absolute screen x, y of the child's top-left corner.
        val lastItemPosition = intArrayOf(0, 0)
        val lastItemNumber = recyclerView.adapter?.itemCount?.minus(1)
        // Throws when there is no adapter, or when the last item is not laid out.
        lastItemNumber!!.let {
            recyclerView.layoutManager?.findViewByPosition(it)!!.getLocationOnScreen(lastItemPosition)
        }

        Log.i("Rv lastItemDem = ", " ${lastItemPosition[0]}, ${lastItemPosition[1]}")
        return lastItemPosition
    }


    // To get width and height of last item position from recyclerview
    fun getWidthHeightLastItem(recyclerView: RecyclerView): IntArray {

        val lastItemDimensions = intArrayOf(0, 0)
        val coordinates = getLastItemPosition(recyclerView)
        // Example: left 40 and right 190 give a width of 150.
        lastItemDimensions[0] = coordinates[1] - coordinates[0] // width = right - left
        lastItemDimensions[1] = coordinates[3] - coordinates[2] //height = bottom - top

        return lastItemDimensions
    }

    /**
     * Defaults give a wrap-content, centred child of a LinearLayout.
     */
    fun setLinearLayoutParams(gravity: Int = Gravity.CENTER, width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT)
            : LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(width, height)
        params.gravity = gravity
        return params
    }

    fun setRelativeLayoutParams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT)
            : RelativeLayout.LayoutParams {
        return RelativeLayout.LayoutParams(width, height)
    }

    //To set required margin (Gets the existing margin and sets margin)
    fun setViewMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Throws ClassCastException when the view's current params do not extend
        // MarginLayoutParams.
        val lp = view.layoutParams as MarginLayoutParams
        // Each side may be 0 or a dimension resource id; see setMarginDimensions.
        lp.setMargins(setMarginDimensions(left), setMarginDimensions(top), setMarginDimensions(right), setMarginDimensions(bottom))
        // Reassigning the params triggers the view to lay out again with the new margins.
        view.layoutParams = lp
    }

    /**
     * The same resource-id rule applies, so a pixel size passed here is read as a resource id.
     */
    fun setWidthHeight(view: View, width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.MATCH_PARENT) {
        val lp = view.layoutParams as MarginLayoutParams
        lp.width = setMarginDimensions(width)
        lp.height = setMarginDimensions(height)
        view.layoutParams = lp
    }
}
