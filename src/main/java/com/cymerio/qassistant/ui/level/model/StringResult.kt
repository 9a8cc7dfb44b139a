/*
 * Wraps a string result; isSuccess is true only for "1".
 */
package com.cymerio.qassistant.ui.level.model

import androidx.annotation.Keep

@Keep
data class StringResult(
    val result: String
) {
    val isSuccess: Boolean
        get() = "1" == result
}
