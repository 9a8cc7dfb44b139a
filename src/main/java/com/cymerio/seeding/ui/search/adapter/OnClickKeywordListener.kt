/*
 * Callback for a tapped suggestion, given that row's word.
 */
package com.cymerio.seeding.ui.search.adapter

interface OnClickKeywordListener {
    fun onKeywordClick(keyword: String)
}
