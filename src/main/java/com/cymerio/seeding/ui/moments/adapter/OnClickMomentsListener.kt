/*
 * Declares the click callbacks for publish, author, details, link, image and tag, plus a long
 * click on details.
 */
package com.cymerio.seeding.ui.moments.adapter

import com.cymerio.seeding.ui.moments.model.Author
import com.cymerio.seeding.ui.moments.model.MomentsDetails

interface OnClickMomentsListener {
    fun onPublishClick()
    fun onAuthorClick(author: Author)
    fun onDetailsClick(details: MomentsDetails)
    fun onLinkClick(details: MomentsDetails, link: String)
    fun onImageClick(details: MomentsDetails, position: Int)
    fun onTagClick(tagId: String)
    fun onDetailsLongClick(details: MomentsDetails)
}
