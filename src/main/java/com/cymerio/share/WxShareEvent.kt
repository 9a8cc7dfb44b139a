/*
 * Holds the reply to one share, matched by transaction; errCode 0 means isSuccess.
 */
package com.cymerio.share

data class WxShareEvent(
    val transaction: String,
    val errCode: Int,
    val errMsg: String?
) {
    val isSuccess: Boolean get() = errCode == 0
}
