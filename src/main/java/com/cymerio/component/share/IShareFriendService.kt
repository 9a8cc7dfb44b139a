/*
 * Declares the ARouter provider contract for sharing: showing a share panel, sharing content, and
 * rendering a view into a poster bitmap delivered asynchronously through an Observable. Share
 * kinds are picked by an Int type code.
 */
package com.cymerio.component.share

import android.graphics.Bitmap
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.template.IProvider

import io.reactivex.Observable

interface IShareFriendService : IProvider {
    /**
     * 显示分享信息面板
     */
    fun showShareInfo(type: Int, groupId: String)

    /**
     * 分享内容
     */
    fun <T> shareContent(content: T, shareUid: String)

    /**
     * 创建指定view的分享海报
     */
    fun createPosterBitmap(viewGroup: ViewGroup, type: Int, groupId: String): Observable<Bitmap>

    /**
     * 重新加载分享信息
     */
    fun reloadShareInfo(type: Int, listener: OnReloadShareInfoListener?)

    /**
     * Unlike reloadShareInfo, this takes no type or listener, so callers get no completion signal.
     */
    fun refreshShareInfo()

    /**
     * 分享功能是否启用
     */
    fun isShareEnabled(): Boolean

    /**
     * 获取分享链接
     */
    fun getShareUrl(type: Int): String
}
