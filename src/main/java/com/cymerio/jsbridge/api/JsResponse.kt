/*
 * Reply envelope of code, msg and data, written to JSON by toString; code 0 with "OK" marks
 * success.
 */
package com.cymerio.jsbridge.api

import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty

@Keep
data class JsResponse(val code: Int = 0, val msg: String = SUCCESS_MSG, val data: String) {
    override fun toString(): String {
        return GsonUtils.toJson(this)
    }

    companion object {
        const val SUCCESS_MSG = "OK"

        const val CODE_COMMON_ERROR = -1
        const val MSG_COMMON_ERROR = "Failed"
        const val DATA_COMMON_ERROR = "{}"

        /**
         * A String is used as data unchanged; anything else becomes JSON, e.g. mapOf("a" to 1)
         * gives data {"a":1}.
         */
        fun ofData(data: Any): JsResponse {
            return if (data is String) {
                JsResponse(0, data = data)
            } else {
                JsResponse(0, data = GsonUtils.toJson(data))
            }
        }

        /**
         * An empty message falls back to "Failed", and data is always "{}".
         */
        fun error(code: Int = CODE_COMMON_ERROR, message: String = String.empty()): JsResponse {
            return JsResponse(
                code,
                if (message.isEmpty()) MSG_COMMON_ERROR else message,
                DATA_COMMON_ERROR
            )
        }
    }
}
