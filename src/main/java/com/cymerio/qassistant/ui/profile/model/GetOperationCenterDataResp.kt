/*
 * Turns operation center statistics from a response into display strings, ordered to match item
 * optionIds 1 to 5.
 */
package com.cymerio.qassistant.ui.profile.model

import androidx.annotation.Keep

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.qassistant.R

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

@Keep
data class GetOperationCenterDataResp(val invitedSellers: Int, val formalInvitedSellers: Int,
    val codes: Int, val zc: Int, val groupMembers: Int, val agentSellers: Int) {

    /**
     * Position matters: index 0 pairs with optionId 1, so the order here fixes which value each
     * item shows.
     */
    fun getCenterDataList(): List<String> {
        val list = mutableListOf<String>()
        list.add(invitedSellers.toString())
        list.add(groupMembers.toString())
        list.add(getSellerNumStr())
        val codeNumStr = RuntimeInfo.sAppContext.getString(R.string.format_invite_code, codes)
        list.add(codeNumStr)
        list.add(zc.toString())
        return list
    }

    private fun getSellerNumStr(): String {
        // At 10000 and above, the count is shown in ten-thousands and floored to one decimal
        // place, so 12345 becomes 1.2 followed by the unit suffix.
        return if (agentSellers < 10000) {
            "${agentSellers}小千"
        } else {
            val df = DecimalFormat("0.0")
            df.roundingMode = RoundingMode.FLOOR
            "${df.format(BigDecimal(agentSellers).divide(BigDecimal(10000)))}万小千"
        }
    }
}
