/*
 * Carries a list of strings in imgs, annotated @Keep against shrinking.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class ImagesListResult(
    val imgs: List<String>
)
