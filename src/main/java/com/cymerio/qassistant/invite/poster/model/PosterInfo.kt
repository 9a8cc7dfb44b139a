/*
 * Describes one poster as parsed by Gson. The JSON keys left, right, top and bottom map to the
 * four ratio fields. It also carries a corner radius, an optional QR code URL and optional share
 * details.
 */
package com.cymerio.qassistant.invite.poster.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PosterInfo(
    val url: String,
    @SerializedName("left")
    val leftRatio: Float,
    @SerializedName("right")
    val rightRatio: Float,
    @SerializedName("top")
    val topRatio: Float,
    @SerializedName("bottom")
    val bottomRatio: Float,
    val radius: Float,
    val qrCodeUrl: String?,
    val shareUrl: String?,
    val shareTitle: String?,
    val shareText: String?,
    val shareImage: String?,
)
