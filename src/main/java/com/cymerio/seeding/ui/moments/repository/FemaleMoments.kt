/*
 * Holds the moments contents list returned by the female moments request.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

@Keep
data class FemaleMoments(
    val contents: List<MomentsContent>
)
