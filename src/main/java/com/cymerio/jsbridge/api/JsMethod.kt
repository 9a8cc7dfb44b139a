/*
 * Base for a native method found by moduleName and methodName; invoke defaults to an empty success
 * response.
 */
package com.cymerio.jsbridge.api

import android.content.Context
import com.cymerio.framework.lang.empty

abstract class JsMethod {
    var holder: LikeJsBridgeHolder? = null

    fun release() {
        holder?.clear()
    }

    open fun invoke(param: String?, callbackId: String?): JsResponse {
        return JsResponse.ofData(String.empty())
    }

    /**
     * Null without a holder, or once release has cleared the holder.
     */
    protected val context: Context?
        get() = holder?.getAppContext()

    abstract val moduleName: String

    abstract val methodName: String
}
