/*
 * Action bar settings parsed from page JSON: visibility and an optional right button.
 */
package com.cymerio.jsbridge.module

import androidx.annotation.Keep

@Keep
data class ActionBarUi(
    val isVisible: Boolean? = true,
    val rightIcon: ActionBtn?
)
