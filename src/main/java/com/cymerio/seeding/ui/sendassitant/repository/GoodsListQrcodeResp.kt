/*
 * Response that carries a single qrcodeurl string from the server.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

@Keep
data class GoodsListQrcodeResp(
    val qrcodeurl: String
)
