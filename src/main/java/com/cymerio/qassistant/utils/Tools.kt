/*
 * Turns a timestamp string into a relative Chinese label, and rewrites a yyyy-MM-dd date in
 * Chinese year, month and day form.
 */
package com.cymerio.qassistant.utils

import android.annotation.SuppressLint
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String.computePastTime(): String{
    // A 10-digit string is read as seconds and scaled to milliseconds, and any other length as
    // milliseconds; non-numeric text throws from toLong.
    val timeStamp = if(this.length != 10) this.toLong() else this.toLong()*1000
    val millis = Date().time - timeStamp
    val minutes: Long = millis/60000//分
    val hour : Long = millis/3600000//小时
    val day : Long = millis/86400000//天
    // Branches are checked in order. 36 hours ago gives day 1, so "昨天"; 90 minutes gives hour 1;
    // 30 seconds gives "刚刚". Three days ago or a future time falls through to MM-dd.
    val time: String = when{
        day == 1L -> {"昨天"}
        hour in 1..23 -> {"${hour}小时前"}
        minutes in 1..59 -> {"${minutes}分钟前"}
        millis in 0..60000 -> {"刚刚"}
        else -> {
            SimpleDateFormat("MM-dd", Locale.SIMPLIFIED_CHINESE).format(
                if(this.length == 10) this.toLong()*1000 else this.toLong()
            )
        }
    }

    return time

}

@SuppressLint("SimpleDateFormat")
fun formatDateChinese(dateStr: String): String{
    val dateFormat1 = SimpleDateFormat("yyyy-MM-dd")
    val formatter = SimpleDateFormat("yyyy年MM月dd日")
    // Text this pattern can't read makes parse return null instead of throwing, and the !! below
    // then throws.
    val date = dateFormat1.parse(dateStr,ParsePosition(0))
    return formatter.format(date!!)
}
