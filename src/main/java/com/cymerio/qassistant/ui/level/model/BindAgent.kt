/*
 * Carries a bind result and consult field, with a success check.
 */
package com.cymerio.qassistant.ui.level.model

import androidx.annotation.Keep

@Keep
data class BindAgent(
    /*
    * 1 绑定成功
    * */
    val result: String,
    val consultWx: String
) {
    val isBindSuccess: Boolean
        get() {
            // True only for exactly "1", so "", "0" or "01" give false.
            if (result.isNotEmpty() && result == "1") {
                return true
            }
            return false
        }
}
