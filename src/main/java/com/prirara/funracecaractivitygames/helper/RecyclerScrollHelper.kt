/*
 * Drives a scroll-down arrow for a grid RecyclerView: the arrow shows while the last adapter item
 * is not yet visible, and each tap scrolls about one row further. Setup runs from init and waits
 * 300 ms before reading visible positions, so the grid has had time to lay out. The layout manager
 * must be a GridLayoutManager and the adapter must be set, or the cast and the !! calls throw.
 */
package com.prirara.funracecaractivitygames.helper

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollHelper(recycler: RecyclerView, scrollButton: ImageView) {

    var recyclerView : RecyclerView ?= null
    var scrollBtnImageView: ImageView ?= null
    var scrollItem = 0

    init{
        recyclerView = recycler
        scrollBtnImageView = scrollButton
        scrollFunctionality()
    }

    // Shows the scroll arrow only while items remain below the last visible one
    internal fun arrowVisibility(gridLayoutManager : GridLayoutManager) {
        // With 20 items and last visible position 11, 11 < 19 so the arrow shows; at 19, or at
        // NO_POSITION (-1) before layout, it is hidden.
        scrollBtnImageView?.visibility =
            if (gridLayoutManager.findLastVisibleItemPosition()  < recyclerView?.adapter?.itemCount!!.minus(1) &&
                gridLayoutManager.findLastVisibleItemPosition() != RecyclerView.NO_POSITION
            ) View.VISIBLE
            else View.GONE
        Log.i("last item", "${gridLayoutManager.findLastVisibleItemPosition()}")
    }

    private fun scrollFunctionality() {

        val manager = recyclerView!!.layoutManager as GridLayoutManager
        // Handler() binds to the looper of the thread that builds this helper, so it has to be
        // built on a thread with a looper, such as the main thread.
        Handler().postDelayed(
            {
                arrowVisibility(manager)
                // Set on click listener to this arrow button
                scrollBtnImageView!!.setOnClickListener {
                    scrollItem = manager.findLastVisibleItemPosition()
                    // Adding spanCount to the last visible position targets the item one row
                    // lower, e.g. position 11 with 3 spans scrolls to 14.
                    recyclerView!!.smoothScrollToPosition(scrollItem + manager.spanCount)
                    arrowVisibility(manager)
                }
                recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Re-checked on each scroll state change so the arrow also follows manual
                        // scrolling.
                        scrollItem = manager.findLastVisibleItemPosition()
                        Log.i("last item", "$scrollItem")
                        arrowVisibility(manager)
                    }
                })
            }, 300)
    }
}
