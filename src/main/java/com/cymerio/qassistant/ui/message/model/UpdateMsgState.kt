/*
 * Wraps one integer result, and @Keep stops shrinking from removing it.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

@Keep
data class UpdateMsgState(
    val result: Int
)
