/*
 * Receives page load progress; JsBridgeWebView hands it to its chrome client.
 */
package com.cymerio.jsbridge

interface OnLoadingListener {
    fun onProgress(progress: Int)
}
