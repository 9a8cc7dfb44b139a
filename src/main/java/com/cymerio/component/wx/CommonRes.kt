/*
 * Response payload with code, message, id, nickname and head URL, kept safe from shrinking by
 * @Keep.
 */
package com.cymerio.component.wx

import androidx.annotation.Keep

@Keep
data class CommonRes(
        val code: Int,
        val message: String,
        val id: String,
        val nickName: String,
        val headUrl: String
)
