/*
 * Holds one invitation code with its dates and user fields; getCodeTimeStatus formats its issue
 * and validity line.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep

@Keep
data class InvitationCode(
        val code: String,
        val issued: String,//发放日期
        val expires: String,//失效时间
        val isPermanent: String,//是否永久有效 1.是
        val state: Int,
        val uid: String,//使用者uid
        val name: String,//使用者昵称
        val avatar: String,//使用者头像
        val used: String//使用时间
) {

    fun getCodeTimeStatus(): String {
        // Only the exact string "1" counts as permanent; any other value shows the expiry date.
        return "$issued 发放，${if (isPermanent == "1") "永久有效" else "$expires 失效"}"
    }

}
