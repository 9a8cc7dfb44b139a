/*
 * Callback for IShareFriendService.reloadShareInfo, reporting whether the reload succeeded.
 */
package com.cymerio.component.share

/**
 * 重新加载分享信息回调
 */
interface OnReloadShareInfoListener {
    fun onShareInfoReloaded(success: Boolean)
}
