/*
 * Wraps a string map of report fields with a Unix-seconds timestamp; withDefaultParams fills in
 * the standard fields a caller left out.
 */
package com.cymerio.seeding.ui.share

import androidx.annotation.Keep
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.packages.getMetaData

@Keep
data class SharePayload(
    var data: Map<String, String>,
    var ts: Long = System.currentTimeMillis() / 1000
) {
    companion object {
        /**
         * Works on a copy, so the passed map stays unchanged, and keys the caller supplied win.
         * For example, {scene=X} keeps scene=X and gains app, platform, uid and module.
         */
        fun withDefaultParams(params: Map<String, String>): Map<String, String> {
            return params.toMutableMap().apply {
                if (params.containsKey("app").not()) {
                    this["app"] =
                        getMetaData(RuntimeInfo.appContext, "CYMERIO_APP_ID")
                }
                if (params.containsKey("platform").not()) {
                    this["platform"] = "3"
                }
                if (params.containsKey("uid").not()) {
                    this["uid"] = LoginUtil.getLastUid().toString()
                }
                if (params.containsKey("module").not()) {
                    this["module"] = "SHARE"
                }
                if (params.containsKey("scene").not()) {
                    this["scene"] = "SELLER_RECOMMEND"
                }
            }.toMap()
        }
    }
}
