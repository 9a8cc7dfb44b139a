/*
 * Holds a count and a next value, as returned by the timeline user count request.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

@Keep
data class CountResponse(val count: Int, val next: String)
