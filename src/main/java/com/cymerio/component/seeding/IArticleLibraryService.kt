package com.cymerio.component.seeding

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

interface IArticleLibraryService : IProvider {
    /**
     * Emits an Int result once the article is published.
     */
    fun publishArticle(activity: FragmentActivity, title: String, content: String, goodsIds: List<Int>, imageUrls: List<String>): Observable<Int>
    /**
     * Builds a poster image from the same title, goods and images.
     */
    fun generatePoster(activity: FragmentActivity, title: String, goodsIds: List<Int>, imageUrls: List<String>, type: String): Observable<Bitmap>
}
