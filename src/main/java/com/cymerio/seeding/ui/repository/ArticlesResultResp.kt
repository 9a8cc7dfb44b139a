/*
 * Holds one cursor-based page of articles and turns it into a PageResult; hasMore counts as true
 * only when it equals 1, so 0 or 2 both mean no more pages.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.http.PageResult
import com.cymerio.seeding.ui.model.ArticleProto

@Keep
data class ArticlesResultResp(val hasMore: Int = 0, val lastCursor: Long = 0,val articleList: List<ArticleProto>){

    fun getPage(loadMore: Boolean = false):PageResult<ArticleProto>
    {
        return PageResult(hasMore == 1, lastCursor, articleList, loadMore)
    }
}
