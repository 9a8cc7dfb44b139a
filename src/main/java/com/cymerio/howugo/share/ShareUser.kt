/*
 * Holds a user's uid, with name and avatar defaulting to String.empty().
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class ShareUser(val uid: String, val name: String = String.empty(), val avatar: String = String.empty())
