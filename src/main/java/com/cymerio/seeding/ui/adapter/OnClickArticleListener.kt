/*
 * Callbacks for picture, article and goods taps. onPicturesClick takes an ArticleModel, while the
 * other two take an ArticleProto.
 */
package com.cymerio.seeding.ui.adapter

import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.model.ArticleProto

//文案/复制/转发事件的监听
interface OnClickArticleListener{
    fun onPicturesClick(position:Int,articleModel: ArticleModel)
    fun onArticleClick(articleModel: ArticleProto)
    fun onGoodsClick(articleModel: ArticleProto)
}
