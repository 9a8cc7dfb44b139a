/*
 * Request body for the goods query, which lists spu ids as integers.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

@Keep
data class GoodsSumReq(val spuidlist: List<Int>)
