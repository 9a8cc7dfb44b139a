/*
 * Converts between "yyyy-MM-dd HH:mm:ss" server strings and epoch milliseconds. It also turns a
 * timestamp into a short timeline label, whose form depends on whether the date is today, tomorrow
 * or later.
 */
package com.cymerio.qassistant.time

import com.cymerio.framework.time.isToday
import com.cymerio.framework.time.isTomorrow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun String.getServerTimestamp(): Long {
    // Empty or unparseable input returns 0 rather than throwing, so callers always get a number.
    if (isEmpty()) {
        return 0
    }
    return try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(this)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }
}

fun formatDateTime(time:Long):String{
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time).toString()
}

fun String.getTimelineTitle(): CharSequence {
    return formatTimeline(getServerTimestamp())
}

fun formatTimeline(timestamp: Long): CharSequence {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    return when {
        calendar.isToday() -> "%02d:%02d".format(hour, minute)
        calendar.isTomorrow() -> "明天 %02d:%02d".format(hour, minute)
        else -> {
            // Calendar months are zero-based, so March (2) becomes 3, giving e.g. "03-09 14:05"
            // for a date that is neither today nor tomorrow.
            val month = calendar.get(Calendar.MONTH) + 1
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            "%02d-%02d %02d:%02d".format(month, dayOfMonth, hour, minute)
        }
    }
}
