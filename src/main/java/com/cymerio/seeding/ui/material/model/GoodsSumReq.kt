/*
 * Request body holding the integer spu IDs to summarise.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep

@Keep
data class GoodsSumReq(val spuidlist: List<Int>)
