/*
 * Holds a list of SampleContent entries as one data type.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

@Keep
data class SampleResponse(
    val samples: List<SampleContent>
)
