package com.cymerio.seeding.ui.deadlines.utils

import com.cymerio.framework.time.isThisYear
import com.cymerio.framework.time.isToday
import com.cymerio.framework.time.isTomorrow
import java.util.Calendar

/**
 * Checks run from nearest day outward; e.g. a time tomorrow at 9:05 gives "明天09:05", an earlier
 * date this year gives "03月05日 09:05".
 */
fun formatRelativeTime(millis: Long): CharSequence {
    val c = Calendar.getInstance()
    c.timeInMillis = millis
    val res = when {
        c.isToday() -> String.format("今天%02d:%02d", c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE])
        c.isTomorrow() -> String.format(
            "明天%02d:%02d",
            c[Calendar.HOUR_OF_DAY],
            c[Calendar.MINUTE]
        )
        c.isAfterTomorrow() -> String.format("后天%02d:%02d", c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE])
        c.isThisYear() -> String.format(
            "%02d月%02d日 %02d:%02d",
            c[Calendar.MONTH] + 1,
            c[Calendar.DAY_OF_MONTH],
            c[Calendar.HOUR_OF_DAY],
            c[Calendar.MINUTE]
        )
        else -> String.format(
            "%d-%02d-%02d %02d:%02d",
            c[Calendar.YEAR],
            c[Calendar.MONTH] + 1,
            c[Calendar.DAY_OF_MONTH],
            c[Calendar.HOUR_OF_DAY],
            c[Calendar.MINUTE]
        )
    }
    return res
}

/**
 * True only for the day two days after now in the local calendar, including across a year
 * boundary.
 */
fun Calendar.isAfterTomorrow(): Boolean {
    val now = Calendar.getInstance()
    // move two days ahead so that the year boundary is handled
    now.add(Calendar.DAY_OF_YEAR, 2)
    return this[Calendar.YEAR] == now[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR]
}
