/*
 * Holds four integer totals from a seller order summary, kept by @Keep.
 */
package com.cymerio.qassistant.ui.profile.model

import androidx.annotation.Keep

@Keep
data class SellerOrderSumRes(
    val needpay: Int,
    val inprogress: Int,
    val done: Int,
    val gmv: Int
)
