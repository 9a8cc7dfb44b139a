/*
 * Callback contract for per-article actions in a material list. Most methods receive the tapped
 * ArticleProto. Removal reports only a position, tag selection reports a position with the tag
 * text, and the goods share may pass a null goods entry.
 */
package com.cymerio.seeding.ui.listener

import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.model.GoodsSumInfo

interface OnClickLabelMaterialListener {

    fun onItemTagClick(position: Int, it: ArticleProto)

    /** 点击图片: 复制文案 (paste) */
    fun onCopyClick(it: ArticleProto)

    /** 点击图片: 下载图片(download) */
    fun onDownloadClick(it: ArticleProto)

    /** 点击文章分享按钮 */
    fun onShareClick(it: ArticleProto)

    /** 点击商品分享按钮 */
    fun onGoodsShareClick(article: ArticleProto, it: GoodsSumInfo?)

    /** 删除 */
    fun onItemRemoved(position: Int)

    /** 删除标签 */
    fun onTagSelected(position: Int, tag: String)
}
