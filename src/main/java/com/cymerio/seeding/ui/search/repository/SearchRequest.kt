/*
 * Request body for seller search. The serialized names map each field to the server's key, and a
 * page asks for 20 items unless told otherwise.
 */
package com.cymerio.seeding.ui.search.repository

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SearchRequest(
        @SerializedName("query")
        val keyword: String,
        @SerializedName("scrollId")
        val lastCursor: String,
        @SerializedName("sort_field")
        val sortType: String,
        @SerializedName("hit")
        val pageSize: Int = 20
)
