/*
 * Listens for connectivity-change broadcasts and passes them to a set of registered callbacks,
 * reporting only changes between connected and not connected. Each broadcast reads the active
 * network from ConnectivityManager and compares it with the last recorded NetworkInfo. A change to
 * connected calls onNetworkConnected, plus onNetworkRestored when NetworkUtil also reports the
 * network available. A change to no network calls onNetworkLost. The active network is recorded
 * after every broadcast, so a repeat of the same state is only logged.
 */
package com.cymerio.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.cymerio.framework.commonutil.util.network.NetworkUtil
import com.cymerio.framework.log.KLog

/**
 * Network change receiver
 *
 */

class NetworkChangeReceiver : BroadcastReceiver() {
    /**
     * A set, so registering the same callback twice keeps one entry and it is notified once per
     * change.
     */
    private val callbacks = mutableSetOf<OnNetworkChangeCallback>()
    /**
     * Null both before the first broadcast and after one with no active network; the two branches
     * of onReceive treat null differently.
     */
    private var lastNetworkInfo: NetworkInfo? = null

    /**
     * Every call registers this receiver with the context for the connectivity action, whether or
     * not other callbacks are already in the set.
     */
    fun register(context: Context, callback: OnNetworkChangeCallback) {
        callbacks.add(callback)
        val intentFilter = IntentFilter()
        intentFilter.addAction(CONNECTIVITY_CHANGE)
        context.registerReceiver(this, intentFilter)
    }

    /**
     * Unregisters the receiver from the context once no callbacks remain in the set.
     */
    fun unregister(context: Context, callback: OnNetworkChangeCallback) {
        callbacks.remove(callback)
        if (callbacks.isEmpty()) {
            context.unregisterReceiver(this)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        KLog.i("NetworkChangeReceiver", "onReceive ${intent.action}")
        if (CONNECTIVITY_CHANGE == intent.action) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = manager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting) {
                // A null last record counts as not connected, so the first broadcast that finds a
                // network notifies the callbacks.
                if (lastNetworkInfo?.isConnectedOrConnecting == true) {
                    KLog.i("NetworkChangeReceiver", "onReceive network no change until last record")
                } else {
                    callbacks.forEach { callback ->
                        callback.onNetworkConnected()
                        // onNetworkRestored is called only after onNetworkConnected, and only when
                        // NetworkUtil also reports the network available.
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            callback.onNetworkRestored()
                        }
                    }
                }
            }else {
                // A null last record falls through to the else branch, so the first broadcast with
                // no network notifies onNetworkLost.
                if (lastNetworkInfo != null && lastNetworkInfo?.isConnectedOrConnecting == false) {
                    KLog.i("NetworkChangeReceiver", "onReceive network no change until last record")
                } else {
                    callbacks.forEach {
                        it.onNetworkLost()
                    }
                }
            }
            // Stored even when null, so the next broadcast is compared against this state.
            lastNetworkInfo = activeNetworkInfo
        }
    }

    companion object {
        private const val CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
    }
}
