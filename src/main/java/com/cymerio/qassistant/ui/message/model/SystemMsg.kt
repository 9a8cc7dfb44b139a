/*
 * Holds one system notice whose creation time is in seconds. It formats that time for display,
 * measures the gap between two notices, and opens the notice's link.
 */
package com.cymerio.qassistant.ui.message.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.Keep

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.time.formatDateTimeShort

@Keep
data class SystemMsg(
        val id: Int,
        val userid: String,
        val title: String,
        val text: String,
        val imgurl: String,
        val createtime: Long,
        val imglink: String = "",
        val type: Int = 1
) {

    /**
     * Returns the absolute gap in createtime units, so 1000 and 1090 give 90.
     */
    fun getDiffSeconds(other: SystemMsg): Int {
        return Math.abs(createtime - other.createtime).toInt()
    }

    val noticeTime: CharSequence
        @SuppressLint("SimpleDateFormat")
        get() = formatDateTimeShort(createtime.times(1000))

    fun goLink(context: Context) {
        when {
            // Any link starting with http goes to the in-app web route, other non-blank links open
            // through ACTION_VIEW, and a blank link does nothing.
            imglink.startsWith("http") || imglink.startsWith("https") -> {
                ARouter.getInstance().build("/web/jsbridge").withString("url", imglink).navigation(context)
            }
            imglink.isNotBlank() -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(imglink)))
        }
    }

}
