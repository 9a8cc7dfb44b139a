/*
 * Holds one lucky-pocket record and derives its display text and state flags from it. The two span
 * builders load a string resource and style character ranges at fixed offsets from its start or
 * end, so they depend on the length and layout of that text. The integer status drives
 * getActionTitle, isEnable, isProcessing and shouldShow. getLeftTime compares until, in seconds,
 * with the current clock.
 */
package com.cymerio.qassistant.invite.luckypocket.model

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import com.cymerio.framework.context.getSupportColor
import com.cymerio.qassistant.R
import kotlin.math.max

/**
 * 红包的数据模型
 * @param until 截止时间（秒）
 * @param status 当前状态
 * @param left 剩余次数
 * @param received 已领取的人列表
 * @param sender 发送者信息
 */
@Keep
data class LuckyPocket(
    val id: Int,
    val spuId: Int,
    val image: String,
    val until: Long,
    val status: Int,
    val left: Int,
    val self: Int,
    val received: List<UserInfo>,
    val sender: UserInfo,
    val totalDays: Int? = 5
) {

    /** 条件说明文本 */
    fun getConditionSpan(context: Context): CharSequence {
        // The resource text must hold at least four characters, since both the first character and
        // the last four get spans.
        val msg = context.getString(R.string.lucky_condition_text)
        val spannable = SpannableString(msg)
        val colorPrimary = Color.parseColor("#FF1F35")
        // The first character is colored and enlarged to 20dp, because AbsoluteSizeSpan is given
        // dip = true.
        spannable.setSpan(ForegroundColorSpan(colorPrimary), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(AbsoluteSizeSpan(20, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Colors the last four characters: for a 12-character text this covers indices 8 to 11.
        spannable.setSpan(
            ForegroundColorSpan(colorPrimary),
            spannable.length - 4,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    /** 欢迎说明文字 */
    fun getWelcomeSpan(context: Context): CharSequence {
        val text = context.getString(R.string.lucky_welcome_text)
        val welcomeSpan = SpannableString(text)
        val colorPrimary = context.getSupportColor(R.color.lucky_pocket_highlight)
        val length = welcomeSpan.length
        // The span covers only the sixth character from the end: in a 20-character text that is
        // index 14.
        welcomeSpan.setSpan(
            ForegroundColorSpan(colorPrimary),
            length - 6,
            length - 5,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The same single character is also enlarged to 30dp, on top of the color set above.
        welcomeSpan.setSpan(
            AbsoluteSizeSpan(30, true),
            length - 6,
            length - 5,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return welcomeSpan
    }

    /** 操作按钮 */
    fun getActionTitle(context: Context): CharSequence {
        // Statuses 2 and 4 share one label. Any code not listed here falls back to a hard-coded
        // prompt, not a resource.
        return when (status) {
            // The remaining count fills the format argument of the resource string.
            1 -> context.getString(R.string.lucky_pocket_left, left)
            2 -> context.getString(R.string.lucky_pick_right_now)
            4 -> context.getString(R.string.lucky_pick_right_now)
            3 -> context.getString(R.string.lucky_time_end)
            5 -> context.getString(R.string.lucky_used_already)
            else -> "请升级版本后查看"
        }
    }

    /** 距截止时间的剩余秒数，不小于0 */
    fun getLeftTime(): Long =
        max(0L, until - System.currentTimeMillis() / 1000)

    /** 是否可以操作 */
    fun isEnable(): Boolean = status == 1 || status == 2 || status == 4

    /**
     * Matches isEnable except for status 4, which is enabled but not in progress.
     */
    fun isProcessing(): Boolean {
        return status == 1 || status == 2
    }

    /** 已消费的次数 */
    fun getConsumedNum(): Int {
        // Assumes a fixed total of five and ignores totalDays: for example, left = 2 gives 3, and
        // left above 5 gives a negative result.
        return 5 - left
    }

    /** 是否应当显示 */
    fun shouldShow(): Boolean = status == 1 || status == 2 || status == 4
}
