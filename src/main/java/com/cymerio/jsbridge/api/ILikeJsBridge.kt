/*
 * Bridge operations a JsMethod needs: send a callback, get a context, reload.
 */
package com.cymerio.jsbridge.api

import android.content.Context

interface ILikeJsBridge {
    fun sendCallback(callbackId: String, responseJson: String)

    fun getAppContext(): Context?

    fun reload()
}
