/*
 * Holds an agent share response and builds a coloured invite-code label from it.
 */
package com.cymerio.howugo.share

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class AgentShareResp(
    val qrcodeurl: String,
    val code: String,
    val uinfo: ShareUser,
    val agentname: String,
    val agentLogo: String = String.empty(),
    var shareId: String = String.empty()
) {
    /**
     * Built fresh on each read. The four-character prefix puts the code at index 4, so code "AB12"
     * gives text length 8 and colours indices 4 to 7.
     */
    val inviteStr: CharSequence
        get() {
            // 前四个字符之后的邀请码部分设置不同颜色
            val spannableString = SpannableString("邀请码：$code")
            // With an empty code, start equals length and no visible text is coloured.
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#3E0000")), 4, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }
}
