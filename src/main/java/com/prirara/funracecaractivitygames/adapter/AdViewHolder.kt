package com.prirara.funracecaractivitygames.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.models.AppAd
import com.prirara.funracecaractivitygames.utility.setAdImageFromUrl

/**
 * Holds one carousel ad and forwards a tap on its image to the listener with the ad's url.
 */
class AdViewHolder(itemView: View, val listener: IAdClickListener) : RecyclerView.ViewHolder(itemView) {
    var appAd: AppAd? = null
    var rlCarouselAd: RelativeLayout = itemView.findViewById(R.id.rlCarouselAd)
    var ivAd: ImageView = itemView.findViewById(com.prirara.funracecaractivitygames.R.id.ivAd)
    var tvAdsByTLA: TextView = itemView.findViewById(com.prirara.funracecaractivitygames.R.id.tvAdsByTLA)
    fun setAd(appAd: AppAd?) {
        this.appAd = appAd

        // Clicking the label intentionally does nothing
        tvAdsByTLA.setOnClickListener {
        }


        // The click listener is attached only after the image loads successfully, so an ad whose
        // image failed stays untappable.
        ivAd.setAdImageFromUrl(appAd?.imagelink) { result ->
            if (result) {
                ivAd.setOnClickListener {
                    // Throws if the ad or its url is null when tapped.
                    listener.onAdClick(appAd?.url!!)
                }
            }
        }
    }
}
