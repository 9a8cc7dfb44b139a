/*
 * Callback that receives the spuid when a search result's publish button is tapped.
 */
package com.cymerio.seeding.ui.material.adapter

interface OnClickPostSearchResultListener {

    fun onSearchResultClick(spuId: Int)
}
