/*
 * Holds the search parameters that Gson serializes under the wire names query, scrollId,
 * sort_field, hit, filter and index; pageSize defaults to 20.
 */
package com.cymerio.seeding.ui.gather.repository

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class SearchRequest(
    @SerializedName("query") val keyword: String,
    @SerializedName("scrollId") val lastCursor: String,
    @SerializedName("sort_field") val sortType: String,
    @SerializedName("hit") val pageSize: Int = 20,
    @SerializedName("filter") val filter: String,
    @SerializedName("index") val indexCouponId: String

)
