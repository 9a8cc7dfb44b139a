/*
 * Callbacks the material list uses to report taps on a thumbnail with its image index, on a row,
 * on an author nickname or on a goods card.
 */
package com.cymerio.qassistant.ui.material.adapter

import com.cymerio.qassistant.ui.material.model.ArticleDetail
import com.cymerio.qassistant.ui.moments.model.Author

interface OnClickMaterialListener {
    fun onImageClick(pos: Int, article: ArticleDetail)
    fun onItemClick(article: ArticleDetail)
    fun onAuthorClick(author: Author)
    fun onSaveClick(article: ArticleDetail)
}
