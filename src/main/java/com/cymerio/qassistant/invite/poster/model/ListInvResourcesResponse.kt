/*
 * Response with an available-code count, optional codes and optional posters.
 */
package com.cymerio.qassistant.invite.poster.model

import androidx.annotation.Keep

@Keep
data class ListInvResourcesResponse(
    val availableCodes: Int,
    val codes: List<String>?,
    val posters: List<PosterInfo>?
)
