/*
 * Shows matching items as rows, each an image with an optional label, sized for the orientation in
 * the root manifest. onCreateViewHolder inflates a row and calls setOrientedLayout once, which
 * fixes the row's size along one axis to changeHW and sizes the image from the row_match_item
 * dimension. onBindViewHolder then loads the item's image with Glide and fills in the label. The
 * view type picks the holder, and an ad row takes its item from BaseActivity and its clicks
 * through the IAdClickListener.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.MatchingItemsModel

class MatchingActivityAdapter(
    private val activity: Activity,
    val listener: IAdClickListener,
    list: ArrayList<MatchingItemsModel>,
    changeHW: Int,
    mRootManifest: Manifest
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val imageModelArrayList = list
    private val rootManifest = mRootManifest
    /**
     * Becomes the row width in landscape and the row height otherwise, in the pixel units that
     * layoutParams use.
     */
    private val changedHeightWidth = changeHW

    private fun setOrientedLayout(view: View) {
        // A null orientation falls into the else branch, so anything other than landscape gets the
        // portrait sizing.
        if (rootManifest.appOrientation != null && rootManifest.appOrientation == AppOrientation.LANDSCAPE) {
            view.layoutParams.width = changedHeightWidth
            var iv_lay_params: ViewGroup.LayoutParams

            iv_lay_params = view.findViewById<ImageView>(R.id.iv_row_matching).layoutParams
            // getDimension gives pixels as a float, and toInt truncates it, so 96.7 becomes 96.
            iv_lay_params.width = activity.resources.getDimension(R.dimen.row_match_item).toInt()
            iv_lay_params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning layoutParams again requests a new layout, so the edited size takes effect.
            view.findViewById<ImageView>(R.id.iv_row_matching).layoutParams = iv_lay_params
        } else {
            // Inflating with the parent, though not attaching to it, is what gives the row the
            // non-null layoutParams edited here.
            view.layoutParams.height = changedHeightWidth
            var iv_lay_params: ViewGroup.LayoutParams
            iv_lay_params = view.findViewById<ImageView>(R.id.iv_row_matching).layoutParams
            iv_lay_params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            iv_lay_params.height = activity.resources.getDimension(R.dimen.row_match_item).toInt()
            view.findViewById<ImageView>(R.id.iv_row_matching).layoutParams = iv_lay_params
        }
    }

    override fun getItemCount(): Int {
        return imageModelArrayList.size
    }

    // Every row is an activity row (type 1); type 2 is the app ad row.
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                // This cast holds because onCreateViewHolder builds an ActivityAdapterViewHolder
                // for type 1.
                val viewHolder = holder as ActivityAdapterViewHolder
                val model = imageModelArrayList[position]
                viewHolder.setData(model, activity)
            }

            2 -> {
                val viewHolder = holder as AdViewHolder
                // An ad row needs the host activity to be a BaseActivity, or this cast throws a
                // ClassCastException.
                val appAdItem = (activity as BaseActivity).getAppAdItem()
                viewHolder.setAd(appAdItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_match_row, parent, false)
                // Sizing happens at creation, not on each bind, because every row shares the same
                // dimensions.
                setOrientedLayout(view)
                viewHolder = ActivityAdapterViewHolder(view)
            }

            2 -> viewHolder =
                AdViewHolder(
                    inflater.inflate(R.layout.item_app_ad, parent, false),
                    listener
                )
        }
        // A view type other than 1 or 2 leaves viewHolder null, and this assertion throws a
        // NullPointerException.
        return viewHolder!!
    }

    class ActivityAdapterViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tv: TextView
        var iv: ImageView

        init {
            iv = itemView.findViewById(R.id.iv_row_matching)
            tv = itemView.findViewById(R.id.tv_row_matching)
        }

        /**
         * Glide loads imagePath asynchronously, and loading into iv replaces any earlier request
         * for that view. A null label sets empty text, so a recycled row never shows a previous
         * item's label.
         */
        fun setData(item: MatchingItemsModel,context: Context) {
            GlideApp.with(context)
                .load(item.imagePath)
                .into(iv)

            if (item.itemLabel != null) tv.text = item.itemLabel
            else tv.text = ""
        }
    }
}
