/*
 * Holds the goods list parsed from an article's JSON content string.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep

@Keep
data class ArticleContent(
    var goods: List<Goods>
)
