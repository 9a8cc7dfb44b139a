/*
 * Marks a seller as qualified when stage is 50 or more, so a stage of 49 gives false.
 */
package com.cymerio.seeding.ui.search.model

import androidx.annotation.Keep

@Keep
data class V2SellerStatus(val stage: Int) {
    val isQualifySeller: Boolean
        get() =stage >= 50
}
