/*
 * Receives the connectivity changes that NetworkChangeReceiver reports to its callbacks.
 */
package com.cymerio.network

/**
 * Network change callback
 *
 */

interface OnNetworkChangeCallback {
    fun onNetworkConnected()

    /**上一次是断网，当前是联网，并且对应的保活判断是在线*/
    fun onNetworkRestored()

    fun onNetworkLost()
}
