/*
 * Raw article record whose content is a JSON string, parsed into ArticleContent when converted to
 * ArticleDetail.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils
import com.cymerio.qassistant.ui.moments.model.Author

@Keep
data class ArticleJson(
    val id: String,
    val uid: String,
    val desc: String,
    val topics: String,
    val content: String,
    val createTime: String,
    val status: Int
) {

    /**
     * Picks the first author whose uid matches; a null list or no match gives null.
     */
    private fun getAuthor(list: List<Author>?): Author? {
        return list?.firstOrNull { it.uid == uid }
    }

    fun toArticleDetail(list: List<Author>?) = ArticleDetail(
        id, uid, desc, topics, GsonUtils.parseString(content, ArticleContent::class.java), createTime, status, getAuthor(list)
    )
}
