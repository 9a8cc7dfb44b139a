/*
 * Extension functions that turn a millisecond timestamp or duration into display text. The date
 * functions build a Calendar from Calendar.getInstance, so their fields follow the default time
 * zone. formatDisplayTime picks a relative or absolute label, dayOffsetFromToday counts calendar
 * days, and formatDuration treats the value as a span rather than a date.
 */
package com.cymerio.howugo.utils

import android.annotation.SuppressLint
import com.cymerio.framework.time.isAfterTomorrow
import com.cymerio.framework.time.isThisYear
import com.cymerio.framework.time.isToday
import com.cymerio.framework.time.isTomorrow
import java.util.Calendar

/**
 * Branches are tried in order, so today, tomorrow and the day after get relative labels even
 * though they may also fall in this year.
 */
fun Long.formatDisplayTime(): CharSequence {
    val instance = Calendar.getInstance()
    instance.timeInMillis = this
    return when {
        instance.isToday() -> {
            String.format(
                "今天%02d:%02d",
                instance.get(Calendar.HOUR_OF_DAY),
                instance.get(Calendar.MINUTE)
            )
        }
        instance.isTomorrow() -> {
            String.format(
                "明天%02d:%02d",
                instance.get(Calendar.HOUR_OF_DAY),
                instance.get(Calendar.MINUTE)
            )
        }
        instance.isAfterTomorrow() -> {
            String.format(
                "后天%02d:%02d",
                instance.get(Calendar.HOUR_OF_DAY),
                instance.get(Calendar.MINUTE)
            )
        }
        // This-year form shows month and day of month, without the year.
        instance.isThisYear() -> {
            String.format(
                "%02d月%02d日 %02d:%02d",
                instance.get(Calendar.MONTH) + 1,
                instance.get(Calendar.DAY_OF_MONTH),
                instance.get(Calendar.HOUR_OF_DAY),
                instance.get(Calendar.MINUTE)
            )
        }
        else -> {
            String.format(
                "%d-%02d-%02d %02d:%02d",
                instance.get(Calendar.YEAR),
                instance.get(Calendar.MONTH) + 1,
                instance.get(Calendar.DAY_OF_MONTH),
                instance.get(Calendar.HOUR_OF_DAY),
                instance.get(Calendar.MINUTE)
            )
        }
    }
}

/**
 * Returns a signed day count: zero for today, positive for later days and negative for earlier
 * ones. The time of day is ignored.
 */
fun Long.dayOffsetFromToday(): Int {
    val current = Calendar.getInstance()
    val target = Calendar.getInstance()
    target.timeInMillis = this
    // DAY_OF_YEAR is compared, then the lengths of the years in between are added or removed,
    // e.g. Dec 31 to Jan 1 gives 1.
    var offset = target.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR)
    val cursor = current.clone() as Calendar
    while (cursor.get(Calendar.YEAR) < target.get(Calendar.YEAR)) {
        // Adds the length of the cursor's year before stepping forward, so a 366-day year counts
        // its extra day.
        offset += cursor.getActualMaximum(Calendar.DAY_OF_YEAR)
        cursor.add(Calendar.YEAR, 1)
    }
    while (cursor.get(Calendar.YEAR) > target.get(Calendar.YEAR)) {
        // Steps back first, then subtracts the length of that earlier year.
        cursor.add(Calendar.YEAR, -1)
        offset -= cursor.getActualMaximum(Calendar.DAY_OF_YEAR)
    }
    return offset
}

@SuppressLint("DefaultLocale")
fun Long.formatDuration(): CharSequence {
    // Integer division drops leftover milliseconds, and minutes never roll into hours: 3,725,000
    // ms is 3725 s, which prints as "62:05".
    val seconds = this / 1000
    val min = seconds / 60
    val sec = seconds % 60
    return String.format("%02d:%02d", min, sec)
}

@SuppressLint("DefaultLocale")
fun Long.formatFullDate(): String {
    val instance = Calendar.getInstance()
    instance.timeInMillis = this

    return String.format(
        "%d.%02d.%02d %02d:%02d",
        instance.get(Calendar.YEAR),
        instance.get(Calendar.MONTH) + 1,
        instance.get(Calendar.DAY_OF_MONTH),
        instance.get(Calendar.HOUR_OF_DAY),
        instance.get(Calendar.MINUTE)
    )
}
