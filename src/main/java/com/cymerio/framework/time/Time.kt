/*
 * Classifies a Calendar or an epoch-millis value against the device's current day, then formats it
 * with a relative Chinese label or a date pattern. Each check builds a fresh
 * Calendar.getInstance() and compares the YEAR and DAY_OF_YEAR fields. formatDateTime and
 * formatDateTimeShort test today, then yesterday, then this year, and fall back to the full date.
 * The short variant drops seconds, and formatTime is an alias for the long one.
 */
package com.cymerio.framework.time

import java.util.Calendar

fun Calendar.isToday(): Boolean {
    val today = Calendar.getInstance()
    // Matching both fields is needed because DAY_OF_YEAR alone repeats every year.
    return this[Calendar.YEAR] == today[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR]
}

fun isTodayMillis(time: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    return calendar.isToday()
}

@JvmName("isTodayMillisOf")
fun Long.isTodayMillis(): Boolean = isTodayMillis(this)

fun Calendar.isTomorrow(): Boolean {
    val tomorrow = Calendar.getInstance()
    // Rolling the date forward keeps Dec 31 -> Jan 1 right, e.g. today day 100 matches day 101.
    tomorrow.add(Calendar.DAY_OF_YEAR, 1)
    return this[Calendar.YEAR] == tomorrow[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == tomorrow[Calendar.DAY_OF_YEAR]
}

fun Calendar.isAfterTomorrow(): Boolean {
    val afterTomorrow = Calendar.getInstance()
    // Adding two days rolls across year ends the same way, e.g. Dec 30 is paired with Jan 1 of the
    // next year.
    afterTomorrow.add(Calendar.DAY_OF_YEAR, 2)
    return this[Calendar.YEAR] == afterTomorrow[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == afterTomorrow[Calendar.DAY_OF_YEAR]
}

fun Calendar.isYesterday(): Boolean {
    val today = Calendar.getInstance()
    // True either in the same year one day-of-year earlier, or when today is Jan 1 of the
    // following year and this date is Dec 31 (MONTH is zero-based, so 11 is December).
    return this[Calendar.YEAR] == today[Calendar.YEAR] && today[Calendar.DAY_OF_YEAR] - this[Calendar.DAY_OF_YEAR] == 1 ||
            today[Calendar.YEAR] - this[Calendar.YEAR] == 1 && today[Calendar.DAY_OF_YEAR] == 1 && this[Calendar.MONTH] >= 11 && this[Calendar.DAY_OF_MONTH] == 31
}

fun Calendar.isThisYear(): Boolean {
    val today = Calendar.getInstance()
    return this[Calendar.YEAR] == today[Calendar.YEAR]
}

fun formatDateTime(time: Long): CharSequence {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    // Today must be tested before the this-year branch, because any value from today would also
    // pass isThisYear.
    return if (calendar.isToday()) {
        String.format(
            "今天%02d:%02d:%02d",
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar[Calendar.SECOND]
        )
    } else if (calendar.isYesterday()) {
        String.format(
            "昨天%02d:%02d:%02d",
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar[Calendar.SECOND]
        )
    } else if (calendar.isThisYear()) {
        String.format(
            "%02d-%02d %02d:%02d:%02d",
            calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH],
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar[Calendar.SECOND]
        )
    } else {
        // Dates outside the current year, past or future, show the full year.
        String.format(
            "%d-%02d-%02d %02d:%02d:%02d",
            calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH],
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar[Calendar.SECOND]
        )
    }
}

fun formatTime(time: Long): CharSequence = formatDateTime(time)

fun formatDateTimeShort(time: Long): CharSequence {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    return if (calendar.isToday()) {
        // Uses the same branch order as formatDateTime; e.g. 9:05 today prints "今天09:05".
        String.format(
            "今天%02d:%02d",
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE]
        )
    } else if (calendar.isYesterday()) {
        String.format(
            "昨天%02d:%02d",
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE]
        )
    } else if (calendar.isThisYear()) {
        String.format(
            "%02d-%02d %02d:%02d",
            calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH],
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE]
        )
    } else {
        String.format(
            "%d-%02d-%02d %02d:%02d",
            calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH],
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE]
        )
    }
}
