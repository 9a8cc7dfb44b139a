/*
 * Reads the active network from ConnectivityManager, either as a yes/no or as one of the four
 * TYPE_ codes. isNetworkAvailable uses the caller's context, while getNetworkType uses the
 * application context from RuntimeInfo.
 */
package com.cymerio.framework.commonutil.util.network

import android.content.Context
import android.net.ConnectivityManager
import com.cymerio.framework.config.RuntimeInfo

/**
 * The device's network state, read from ConnectivityManager.
 */
object NetworkUtil {

    const val TYPE_NONE = 0
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2
    const val TYPE_OTHER = 3

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Comparing with true makes a missing manager or no active network count as unavailable,
        // not as null.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * The kind of the active network, one of the TYPE_ constants.
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int {
        val manager = RuntimeInfo.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        return when {
            // A network that exists but is not connected, such as one still connecting, reads as
            // TYPE_NONE.
            info == null || !info.isConnected -> TYPE_NONE
            info.type == ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            // Anything else that is connected, such as ethernet, falls to TYPE_OTHER.
            info.type == ConnectivityManager.TYPE_MOBILE -> TYPE_MOBILE
            else -> TYPE_OTHER
        }
    }
}
