/*
 * Provider that publishes an article or renders a share poster for a zcId and its goods. Each call
 * takes a FragmentActivity as host and returns an Observable that emits the result.
 */
package com.cymerio.component.seeding

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

interface IArticleLibraryService : IProvider {
    fun publishArticle(activity: FragmentActivity, zcId: String, content: String, spuIds: List<Int>, goodsImgUrls: List<String>): Observable<Int>
    fun generatePoster(activity: FragmentActivity, zcId: String, spuIds: List<Int>, goodsImgUrls: List<String>, shareActionId: String): Observable<Bitmap>
}
