/*
 * Callback that lets search components ask their host to run a search.
 */
package com.cymerio.seeding.ui.search

interface OnSearchActionListener {
    /**
     * 用给定的关键词触发搜索
     */
    fun performSearch(words: String)
}
