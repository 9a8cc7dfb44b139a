/*
 * Renders share content as a bitmap by stamping the tab onto the response and delegating to the
 * response's own goods state.
 */
package com.cymerio.howugo.share

import android.graphics.Bitmap
import android.view.ViewGroup
import io.reactivex.Observable

class ShareGoodsView(val parent: ViewGroup) {

    fun shareAsBitmap(shareResp: GoodsShareResp, shareActionId: String, fromTab: String?): Observable<Bitmap> {
        val goodsState = shareResp.goodsState
        shareResp.fromTab = fromTab
        return goodsState.getContentBitmap(parent, shareResp, shareActionId)
    }
}
