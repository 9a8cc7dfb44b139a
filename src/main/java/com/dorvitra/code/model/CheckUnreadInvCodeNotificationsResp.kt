/*
 * Unread-notification response whose badge text is empty when has is "0", otherwise total, shown
 * as "99+" above 99 (for example, 100 gives "99+").
 */
package com.dorvitra.code.model

import androidx.annotation.Keep

/**
 * 消息是否已读返回数据
 *
 */
@Keep
data class CheckUnreadInvCodeNotificationsResp(
    val has: String, //是否有未读消息
    val total: Int   //未读消息数量
) {
    fun getUnreadNoticeNum(): String {
        if (has == "0") {
            return ""
        }
        return if (total > 99) {
            "99+"
        } else {
            total.toString()
        }
    }
}
