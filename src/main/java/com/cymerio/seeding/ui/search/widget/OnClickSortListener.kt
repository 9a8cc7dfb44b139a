/*
 * Callback that receives the new sort key from SortItemsView.
 */
package com.cymerio.seeding.ui.search.widget

interface OnClickSortListener {

    fun onSortChanged(sortType: String)

}
