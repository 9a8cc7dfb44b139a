/*
 * Turns a raw article record into an ArticleModel by parsing its content string and attaching the
 * matching author.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep

import com.cymerio.framework.json.GsonUtils
import com.cymerio.seeding.ui.moments.model.Author

// content 为 ArticleContent 的 json 字符串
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

    fun toArticleDetail(userList: List<Author>?): ArticleModel {
        // The JSON is parsed again on each call and the result is not cached.
        val contentDetail = GsonUtils.fromJson(content, ArticleContent::class.java)
        return ArticleModel(
            id,
            uid,
            desc,
            topics,
            contentDetail,
            createTime,
            status,
            getAuthor(userList)
        )
    }

    /**
     * Returns the first author whose uid equals this article's uid, or null if the list is null or
     * has no match; for authors with uids a and b and an article uid of b, the second author is
     * returned.
     */
    private fun getAuthor(userList: List<Author>?): Author? {
        userList?.forEach {
            if (it.uid == uid) {
                return it
            }
        }
        return null
    }
}
