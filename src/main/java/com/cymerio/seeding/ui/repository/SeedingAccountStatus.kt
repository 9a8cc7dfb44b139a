/*
 * Holds the account status from isSeedingman and maps it to a CommonResult.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

import com.cymerio.http.CommonResult

@Keep
data class SeedingAccountStatus(
        // 1: 正常,
        // 2:封禁，
        // 0:审核中,
        // -1: 不存在种草账号
        val status: Int
) {
    fun getResult(): CommonResult {
        val msg = when (this.status) {
            0 -> "种草权限审核中"
            1 -> ""
            2 -> "账号封禁"
            -1 -> "账号不存在"
            else -> "未知状态"
        }
        // Only status 1 succeeds with code 0; all others, unknown included, give -1.
        val code = if (this.status == 1) 0 else -1
        return CommonResult(code, msg)
    }
}
