/*
 * Invite-code counts turned into two tab labels, unused first, each showing its count in
 * parentheses only when positive; for example, 3 and 0 give "未使用(3)" and "已使用".
 */
package com.dorvitra.code.model

import androidx.annotation.Keep

/**
 * 获取卡密数量的返回数据
 */
@Keep
data class GetInvCodeNumberResp(
    val available: Int,     //可用卡密数量（未使用）
    val invalid: Int        //不可用卡密数量（已使用）
) {
    fun getInviteCodeLabel(): List<String> {
        val data = ArrayList<String>()

        data.add(if (available > 0) "未使用($available)" else "未使用")
        data.add(if (invalid > 0) "已使用($invalid)" else "已使用")

        return data
    }
}
