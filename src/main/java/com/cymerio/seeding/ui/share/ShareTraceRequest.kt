/*
 * Wraps a trace parameter map into a request that holds one SharePayload.
 */
package com.cymerio.seeding.ui.share

import androidx.annotation.Keep

@Keep
data class ShareTraceRequest(
    var payload: List<SharePayload>
) {
    companion object {
        /**
         * Always builds a single-element payload list whose data comes from
         * SharePayload.withDefaultParams(params).
         */
        fun fromParams(params: Map<String, String>) = ShareTraceRequest(
            listOf(SharePayload(
                data = SharePayload.withDefaultParams(params)
            ))
        )
    }
}
