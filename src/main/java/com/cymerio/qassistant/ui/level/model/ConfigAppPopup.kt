/*
 * Holds a popup's background and button text as strings.
 */
package com.cymerio.qassistant.ui.level.model

import androidx.annotation.Keep

@Keep
data class ConfigAppPopup(
    val background: String,
    val buttonText: String
)
