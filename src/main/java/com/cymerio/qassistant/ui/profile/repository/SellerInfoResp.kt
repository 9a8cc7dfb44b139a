/*
 * Envelope for the seller-info reply, which SellerDataRepository unwraps to its seller field.
 */
package com.cymerio.qassistant.ui.profile.repository

import androidx.annotation.Keep

import com.cymerio.qassistant.ui.profile.model.SellerInfo

@Keep
data class SellerInfoResp(val seller: SellerInfo)
