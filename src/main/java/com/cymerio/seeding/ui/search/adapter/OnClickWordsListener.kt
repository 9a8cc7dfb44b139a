/*
 * Callbacks for a history word being tapped or long pressed.
 */
package com.cymerio.seeding.ui.search.adapter

interface OnClickWordsListener {
    fun onWordClick(word: String)
    fun onWordLongClick(word: String)
}
