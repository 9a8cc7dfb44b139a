/*
 * Wraps the LuckyPocket payload that the endpoint returns under info.
 */
package com.cymerio.qassistant.invite.luckypocket.repository

import androidx.annotation.Keep
import com.cymerio.qassistant.invite.luckypocket.model.LuckyPocket

@Keep
data class LuckyPocketResp(val info: LuckyPocket)
