/*
 * Carries a back flag for a code-login event; the flag is true unless set otherwise.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class BackCodeLoginEvent(val isBack: Boolean = true)
