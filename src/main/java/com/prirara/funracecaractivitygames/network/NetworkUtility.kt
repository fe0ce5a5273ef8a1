package com.prirara.funracecaractivitygames.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state helpers; needs the ACCESS_NETWORK_STATE permission.
 */
class NetworkUtility {

    companion object {

        /**
         * True when the active network is connected (or connecting is done), false when there is
         * no active network or the system service is unavailable.
         */
        @Suppress("DEPRECATION")
        fun isConnectedToNetwork(context: Context): Boolean {
            // as? turns a null or non-ConnectivityManager service into false instead of throwing a
            // ClassCastException.
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return false
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // activeNetworkInfo is null when there is no active network; a network still
            // connecting reads as not connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
    }
}
