/*
 * Defines a goods share card state. renderContent fills the dialog's live view, while
 * getContentBitmap and getMiniProgramBitmap build the poster bitmap and the mini-program cover
 * bitmap asynchronously.
 */
package com.cymerio.howugo.share.activity

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.cymerio.howugo.share.GoodsShareResp
import com.cymerio.howugo.share.ShareGoodsDialog
import io.reactivex.Observable
import io.reactivex.Single

interface IGoodsState {
    fun renderContent(parent: ViewGroup, dialog: ShareGoodsDialog, shareResp: GoodsShareResp)
    fun getContentBitmap(parent: ViewGroup, shareResp: GoodsShareResp, shareActionId: String): Observable<Bitmap>
    fun getMiniProgramBitmap(context: Context, shareResp: GoodsShareResp): Single<Bitmap>
}
