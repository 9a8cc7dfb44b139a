/*
 * Carries the visitor count that V2SellerViewModel publishes through visitorNum.
 */
package com.cymerio.qassistant.ui.level.model

import androidx.annotation.Keep

@Keep
data class VisitorNumRes(val num: Int)
