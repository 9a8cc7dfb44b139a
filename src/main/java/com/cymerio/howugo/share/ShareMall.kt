/*
 * Kept data holder for a mall id, with name and icon defaulting to empty.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class ShareMall(
    val mallid: Int,
    val mallname: String = String.empty(),
    val mallicon: String = String.empty()
)
