/*
 * Holds one page of article search results and turns it into a PageResult2, passing scrollId
 * through and treating hasMore as true only when it is 1.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.http.PageResult2
import com.cymerio.seeding.ui.model.ArticleProto

@Keep
class ArticleSearchResp(val hasMore: Int, val scrollId: String, val zc: List<ArticleProto>) {

    fun getPage(loadMore: Boolean = false): PageResult2<ArticleProto> {
        return PageResult2(hasMore == 1, scrollId, zc, loadMore)
    }

}
