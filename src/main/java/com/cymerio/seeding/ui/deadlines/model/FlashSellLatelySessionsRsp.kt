/*
 * Wraps the session list that PanicBuyViewModel publishes through latelySessions.
 */
package com.cymerio.seeding.ui.deadlines.model

import androidx.annotation.Keep

@Keep
data class FlashSellLatelySessionsRsp(
    val FlashSellLatelySessionsList: List<FlashSellLatelySessionsInfo>
)
