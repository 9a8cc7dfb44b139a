/*
 * Callbacks a moments list raises when the user taps or long-presses an entry, or taps one of its
 * items, links, author or text tokens.
 */
package com.cymerio.qassistant.ui.moments.adapter

import com.cymerio.qassistant.ui.moments.model.Author
import com.cymerio.qassistant.ui.moments.model.MomentsDetails

interface OnClickMomentsListener {
    fun onDetailsClick(details: MomentsDetails)
    fun onDetailsLongClick(details: MomentsDetails)
    fun onDetailsItemClick(details: MomentsDetails, index: Int)
    fun onActionClick()
    fun onUrlClick(url: String)
    fun onAuthorClick(author: Author)
    fun onDetailsTextClick(details: MomentsDetails, token: String)
}
