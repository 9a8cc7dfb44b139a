/*
 * Holds a share user, where name and avatar default to empty strings.
 */
package com.cymerio.qassistant.ui.share

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class ShareUser(
        val uid: String,
        val name: String = String.empty(),
        val avatar: String = String.empty()
)
