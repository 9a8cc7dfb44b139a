/*
 * Request body describing the person to certify; only id, name and idcard lack defaults, and the
 * rest start empty or zero.
 */
package com.cymerio.certify.ui.repository

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class CertInfo(
    val id: String,
    val name: String,
    val idcard: String,
    val idcardurl1: String = String.empty(),
    val idcardurl2: String = String.empty(),
    val phone: String = String.empty(),
    val verified: Int = 0,
    val bizid: String = String.empty()
)
