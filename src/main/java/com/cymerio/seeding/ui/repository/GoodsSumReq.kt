/*
 * Wraps a list of spuid integers, annotated @Keep against shrinking.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class GoodsSumReq(
    val spuidlist: List<Int>
)
