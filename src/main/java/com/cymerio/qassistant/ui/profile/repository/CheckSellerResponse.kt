/*
 * Wraps the check-seller reply; mybuyer is a bit mask, so a value of 3 makes both isFansBuyer and
 * isMyBuyer true.
 */
package com.cymerio.qassistant.ui.profile.repository

import androidx.annotation.Keep

@Keep
data class CheckSellerResponse(val mybuyer: Int) {

    fun isFansBuyer() = mybuyer.and(FANS) == FANS

    fun isMyBuyer() = mybuyer.and(BUYER) == BUYER

    companion object {

        const val BUYER = 1

        const val FANS = 2
    }
}
