/*
 * Shows a RecyclerView carousel of module items followed by one trailing ad tile. The constructor
 * casts the caller's list to ArrayList without copying it and appends the host activity's ad item,
 * so the caller's list gains that entry. getItemViewType picks a layout by position,
 * onCreateViewHolder inflates a row or ad view, and onBindViewHolder first applies
 * orientation-dependent sizing and then fills the holder. Taps on a row's image, its title or its
 * download/update button all go through the shared onItemClick callback, with the tapped item and
 * its position.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.enums.AppOrientation
import com.prirara.funracecaractivitygames.helper.LandscapeHelper
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleVersion
import com.prirara.funracecaractivitygames.models.ModuleVersions
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

class GeneralModuleAdapter(
    activity: Activity, val listener: IAdClickListener, list: Any, manifest: Manifest,
    moduleVersions: ModuleVersions?, callBack: (View?, CarouselModel, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mActivity: Activity = activity

    var onItemClick: ((View?, CarouselModel, Int) -> Unit)? = null

    /**
     * The unchecked cast fails at construction if the argument is not an ArrayList, and the
     * adapter then shares the caller's list object.
     */
    var mArrayList: ArrayList<Any> = list as ArrayList<Any>
    var rootManifest: Manifest = manifest
    var mModuleVersions = moduleVersions

    init {
        this.onItemClick = callBack
        // The activity must be a BaseActivity; otherwise construction fails with a cast exception.
        val appAdItem = (activity as BaseActivity).getAppAdItem()
        // After this add, getItemCount is the caller's item count plus one. For example, three
        // carousel items give a size of 4.
        mArrayList.add(appAdItem)
    }



    /**
     * Rows get horizontal margins from landscape or portrait dimension resources. Whenever the
     * orientation is not LANDSCAPE, including null, the row's background image is also sized to
     * height_150 by height_150. The ad view is resized only when the orientation is exactly
     * PORTRAIT; otherwise it keeps its inflated size.
     */
    private fun setOrientatedLayout(viewType: Int, itemView: View) {
        val landscapeHelper = LandscapeHelper(mActivity)
        val appOrientation = rootManifest.appOrientation
        when (viewType) {

            ITEM_LAYOUT -> if (appOrientation != null && appOrientation == AppOrientation.LANDSCAPE) {
                landscapeHelper.setViewMargin(
                    itemView,
                    R.dimen.landscape_10,
                    0,
                    R.dimen.landscape_10,
                    0
                )


            } else {
                landscapeHelper.setViewMargin(itemView, R.dimen.portrait_05, 0, R.dimen.portrait_05, 0)
                landscapeHelper.setWidthHeight(itemView.findViewById<ImageView>(R.id.iv_background),
                    R.dimen.height_150,
                    R.dimen.height_150
                )
            }
            AD_LAYOUT -> if (appOrientation != null && appOrientation == AppOrientation.PORTRAIT) {
                landscapeHelper.setWidthHeight(itemView.findViewById<RelativeLayout>(R.id.rlCarouselAd),
                    R.dimen.ad_width_portrait,
                    R.dimen.ad_height_portrait
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mArrayList.size
    }

    // The ad item appended in init always occupies the last position.
    override fun getItemViewType(position: Int): Int {
        // The list always holds at least the ad item, so size - 1 is never negative. With a size
        // of 4, position 3 is AD_LAYOUT and positions 0 to 2 are ITEM_LAYOUT.
        return if (position == mArrayList.size - 1) AD_LAYOUT else ITEM_LAYOUT
    }

    /**
     * The position must refer to a carousel item, because the element is cast to CarouselModel
     * before the callback runs.
     */
    fun invokeClick(view: View?, position: Int) {
        this.onItemClick?.invoke(view, mArrayList.get(position) as CarouselModel, position)
    }

    inner class GeneralModuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {


        private var ivItemBackground: ImageView =
            itemView.findViewById<ImageView>(R.id.iv_background)
        private var tvItemName: TextView = itemView.findViewById<TextView>(R.id.itemTextViewTitle)
        var ivItemImage: ImageView =
            itemView.findViewById<ImageView>(R.id.itemIv)
        var ivLock: ImageView =
            itemView.findViewById<ImageView>(R.id.lock)
        var ivDownloadUpdate: ImageView =
            itemView.findViewById<ImageView>(R.id.download_update)

        /**
         * Acts only when the host is a ModuleActivity that reports a subscription. If the module
         * file is missing, the button shows the download icon over the dark background. If the
         * file exists and an update is available, it shows the update icon. Otherwise the button
         * is hidden, its click listener and Glide request are cleared, and the item's own
         * background is restored.
         */
        private fun checkForUpdateButton(
            moduleVersionItem: ModuleVersion?,
            carouselItem: CarouselModel,
            activity: Activity
        ) {
            if (activity is ModuleActivity) {
                if (activity.isSubscribeApp()) {
                    ivDownloadUpdate.visibility = View.VISIBLE
                    ivDownloadUpdate.setOnClickListener {
                        // The item is looked up by adapterPosition when the tap happens, so the
                        // callback receives whatever element this holder is bound to at that
                        // moment.
                        onItemClick?.invoke(itemView, mArrayList.get(adapterPosition) as CarouselModel, position)
                    }
                    ivItemBackground.setImageFromFile("bg_item_dark.png", true)
                    if (!activity.checkIfModuleFileExists(carouselItem.moduleId)) {
                        ivDownloadUpdate.setImageFromFile(activity.fileDirectoryPath() + "Assets/download.png")
                    } else {
                        if (activity.isModuleUpdateAvailable(
                                moduleVersionItem,
                                carouselItem
                            )
                        ) {
                            ivDownloadUpdate.setImageFromFile(activity.fileDirectoryPath() + "Assets/update.png")
                        } else {
                            ivDownloadUpdate.visibility = View.GONE
                            ivDownloadUpdate.setOnClickListener(null)
                            GlideApp.with((activity as FragmentActivity))
                                .clear(ivDownloadUpdate)
                            ivItemBackground.setImageFromFile(carouselItem.backgroundImage, false)
                        }
                    }
                }
            }
        }

        override fun onClick(v: View) {

        }


        /**
         * Loads the item and background images, sets the lock icon and the title, wires up clicks,
         * and then hands over to checkForUpdateButton. Any exception is caught and printed, so one
         * bad item leaves its row partly bound instead of crashing the list.
         */
        fun setData(
            pos: Int,
            mArrayListItem: CarouselModel,
            rootManifest: Manifest,
            mActivity: Activity
        ) {
            try {
                ivItemImage.setImageFromFile(mArrayListItem.imagePath)
                ivItemBackground.setImageFromFile(mArrayListItem.backgroundImage, false)

                // The lock icon appears only when the item has a lockedGroupId and the single
                // "is_item_purchased" preference is false. Otherwise the lock image is cleared, so
                // a recycled view does not keep a lock from an earlier item.
                if (mArrayListItem.lockedGroupId != null && !SharedPrefManager.getInstance(mActivity).getBooleanByKey("is_item_purchased")) {
                    ivLock.setImageFromFile(mActivity.filesDir.absolutePath + "/Assets/lock-icon.png")
                } else
                    GlideApp.with(mActivity).clear(ivLock)

                tvItemName.setStyle(mArrayListItem.itemText, rootManifest.style.titleStyle)
                // The title is visible and clickable only when itemText is non-null and non-empty.
                if (mArrayListItem.itemText != null && !mArrayListItem.itemText!!.isEmpty()) {
                    tvItemName.visibility = View.VISIBLE
                    tvItemName.setOnClickListener {
                        onItemClick?.invoke(itemView, mArrayList.get(adapterPosition) as CarouselModel, position)
                    }
                } else {
                    tvItemName.visibility = View.GONE
                    // The empty listener replaces any listener left on this recycled view by an
                    // earlier bind.
                    tvItemName.setOnClickListener { }
                }
                ivItemImage.setOnClickListener {
                    onItemClick?.invoke(itemView, mArrayList.get(adapterPosition) as CarouselModel, position)
                }
                // Finds the module version whose moduleId matches this item. The result is null
                // when mModuleVersions, or its list, is null, or when no entry matches.
                checkForUpdateButton(
                    mModuleVersions?.moduleVersions?.firstOrNull { it.moduleId == mArrayListItem.moduleId }, mArrayListItem, mActivity
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Switches on the same view type that onCreateViewHolder used, so each cast matches the
        // holder class created for that position.
        when (getItemViewType(position)) {
            ITEM_LAYOUT -> {
                val holder = viewHolder as GeneralModuleViewHolder
                setOrientatedLayout(
                    ITEM_LAYOUT, holder.itemView
                )
                holder.setData(
                    position,
                    mArrayList.get(position) as CarouselModel,
                    rootManifest,
                    mActivity
                )
            }
            AD_LAYOUT -> {
                val holder = viewHolder as AdViewHolder
                setOrientatedLayout(
                    AD_LAYOUT, holder.itemView
                )
                // The ad is fetched again from the activity rather than read from the list's last
                // element.
                holder.setAd((mActivity as BaseActivity).getAppAdItem())
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            ITEM_LAYOUT -> {
                val listItem =
                    inflater.inflate(R.layout.carousel_row, parent, false)
                viewHolder = GeneralModuleViewHolder(listItem)
            }
            AD_LAYOUT -> {
                val adView = inflater.inflate(R.layout.item_app_ad, parent, false)
                viewHolder = AdViewHolder(adView, listener)
            }
        }
        // Only the two types returned by getItemViewType reach this point. Any other viewType
        // leaves the holder null and throws.
        return viewHolder ?: throw NullPointerException()
    }

    companion object {
        private const val ITEM_LAYOUT = 1
        private const val AD_LAYOUT = 2
    }
}
