/*
 * Holds one account record; each Int status flag is also exposed as a Boolean that is true only
 * when the flag equals 1.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class Account(
    val id: String,
    val nickName: String = String.empty(),
    val headUrl: String = String.empty(),
    val online: Int,
    val authorized: Int,
    val binded: Int
) {
    val isAuthorized: Boolean
        get() = authorized == 1

    val isOnline: Boolean
        get() = online == 1

    val isBinded: Boolean
        get() = binded == 1
}
