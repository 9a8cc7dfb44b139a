package com.cymerio.framework.time

import java.util.Calendar

fun Calendar.isToday(): Boolean {
    val today = Calendar.getInstance()
    // Both year and day-of-year must match, so the same date in another year is not today.
    return this[Calendar.YEAR] == today[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR]
}

fun isTodayMillis(time: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    return calendar.isToday()
}

fun Calendar.isTomorrow(): Boolean {
    val today = Calendar.getInstance()
    // Compares day-of-year within the same year only, e.g. today day 100 matches day 101.
    return this[Calendar.YEAR] == today[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR] + 1
}

fun Calendar.isAfterTomorrow(): Boolean {
    val today = Calendar.getInstance()
    return this[Calendar.YEAR] == today[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR] + 2
}

fun Calendar.isYesterday(): Boolean {
    val today = Calendar.getInstance()
    // Second clause covers the year change: on Jan 1 of today's year, only Dec 31 of the previous
    // year counts as yesterday.
    return this[Calendar.YEAR] == today[Calendar.YEAR] && today[Calendar.DAY_OF_YEAR] - this[Calendar.DAY_OF_YEAR] == 1 ||
            today[Calendar.YEAR] - this[Calendar.YEAR] == 1 && today[Calendar.DAY_OF_YEAR] == 1 && this[Calendar.MONTH] >= 11 && this[Calendar.DAY_OF_MONTH] == 31
}

fun Calendar.isThisYear(): Boolean {
    val today = Calendar.getInstance()
    return this[Calendar.YEAR] == today[Calendar.YEAR]
}

/**
 * Picks the most compact label: "今天"/"昨天" plus time, then month-day if this year, else the full
 * year, e.g. "2020-03-05 08:07:09".
 */
fun formatDateTime(time: Long): CharSequence {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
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
        String.format(
            "%d-%02d-%02d %02d:%02d:%02d",
            calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH],
            calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar[Calendar.SECOND]
        )
    }
}

/**
 * Same rules as formatDateTime but without seconds.
 */
fun formatDateTimeShort(time: Long): CharSequence {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    return if (calendar.isToday()) {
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
