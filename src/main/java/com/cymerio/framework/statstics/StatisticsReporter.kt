/*
 * Singleton that forwards analytics events to a single pluggable IReporter and logs every event,
 * even when no reporter has been set.
 */
package com.cymerio.framework.statstics

import com.cymerio.framework.log.KLog

object StatisticsReporter {

    val instance: StatisticsReporter
        get() = this

    private var reporter: IReporter? = null

    private var uid: String = "0"

    fun setReporter(reporter: IReporter) {
        this.reporter = reporter
    }

    fun setUid(uid: String) {
        this.uid = uid
    }

    private val timestamps = mutableMapOf<String, Long>()
    fun report(eid: String, map: Map<String, String>? = null) {

        val data = map?.toMutableMap() ?: mutableMapOf()
        // Overwrites any caller-supplied "uid" entry; the value is "0" until setUid is called.
        data["uid"] = uid
        val reportMap = data.toMap()
        // With no reporter set the event is dropped here but still logged below.
        reporter?.report(eid, reportMap)
        KLog.debug("StatisticsReporter", "report:$eid $reportMap")
    }
}
