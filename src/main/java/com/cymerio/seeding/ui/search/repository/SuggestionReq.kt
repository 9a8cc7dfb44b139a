/*
 * Request body for a suggestion lookup, carrying the typed query text.
 */
package com.cymerio.seeding.ui.search.repository

import androidx.annotation.Keep

@Keep
data class SuggestionReq(val query: String)
