/*
 * Converts between text and epoch milliseconds. Strings in yyyy-MM-dd HH:mm:ss become millis, and
 * millis become clock, relative-day, full date or duration text. formatTimelineTitle chains
 * parsing into display formatting. The Long extensions delegate to the top-level functions.
 */
package com.cymerio.seeding.ui.time

import android.annotation.SuppressLint
import com.cymerio.framework.time.isToday
import com.cymerio.framework.time.isTomorrow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@SuppressLint("SimpleDateFormat")
fun String.parseTimeMillis(): Long {
    // Empty or unparseable input yields 0L, which formatDisplayTime then shows as the epoch's date
    // rather than as today.
    if (isEmpty()) {
        return 0L
    }
    return try {
        // A new formatter on each call, so no formatter state is shared between callers; parsing
        // uses the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val date = format.parse(this)
        date?.time ?: 0L
    } catch (ex: Exception) {
        0L
    }
}

fun formatDisplayTime(timeMs: Long): CharSequence {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timeMs
    val hour = calendar[Calendar.HOUR_OF_DAY]
    val min = calendar[Calendar.MINUTE]
    // Example for 09:05: today gives 09:05, tomorrow gives 明天 09:05, and March 7 gives 03-07
    // 09:05, since MONTH is zero-based and needs +1.
    return when {
        calendar.isToday() -> String.format("%02d:%02d", hour, min)
        calendar.isTomorrow() -> String.format("明天 %02d:%02d", hour, min)
        else -> String.format("%02d-%02d %02d:%02d", calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DAY_OF_MONTH], hour, min)
    }
}

@SuppressLint("SimpleDateFormat")
fun formatDateTime(timeMs: Long): String {
    // Uses the same pattern as parseTimeMillis, so this output parses back to the same second.
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    return format.format(timeMs)
}

@SuppressLint("SimpleDateFormat")
fun formatDuration(duration: Long): CharSequence {
    // Example: 125500 ms is 125 s, so 2 min 5 s gives 02:05; minutes are not capped, so 3600000 ms
    // gives 60:00.
    val totalSec = duration / 1000
    val min = totalSec / 60
    val sec = totalSec % 60
    return String.format("%02d:%02d", min, sec)
}

@SuppressLint("SimpleDateFormat")
fun String.formatTimelineTitle(): CharSequence {
    val timeMs = parseTimeMillis()
    return formatDisplayTime(timeMs)
}

/**
 * JvmName keeps this from clashing with the top-level formatDateTime(Long), which has the same JVM
 * signature.
 */
@JvmName("formatDateTimeOf")
fun Long.formatDateTime(): String = formatDateTime(this)

@JvmName("formatDisplayTimeOf")
fun Long.formatDisplayTime(): CharSequence = formatDisplayTime(this)
