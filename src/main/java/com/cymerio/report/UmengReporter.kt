/*
 * Sends a Umeng analytics event with the last logged-in uid added to its attributes, then logs the
 * event id and the sent map.
 */
package com.cymerio.report

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.umeng.analytics.MobclickAgent

object UmengReporter {
    var counters = mutableMapOf<String, Long>()

    fun reportEvent(eid: String, map: Map<String, String>? = null) {
        // Copies the caller's map so adding uid never changes it; a caller-supplied uid key is
        // overwritten.
        val mapCopy = (map?.toMutableMap() ?: mutableMapOf()).apply {
            put("uid", LoginUtil.lastUid.toString())
        }.toMap()
        MobclickAgent.onEventObject(RuntimeInfo.getAppContext(), eid, mapCopy)
        KLog.log(
            "UmengReporter",
            "report:$eid $mapCopy"
        )
    }
}
