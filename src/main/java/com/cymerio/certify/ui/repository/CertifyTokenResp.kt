/*
 * Reply to the start-certification request, carrying the verify token.
 */
package com.cymerio.certify.ui.repository

import androidx.annotation.Keep

@Keep
data class CertifyTokenResp(
    val verifytoken: String,
)
