/*
 * Loads articles from MaterialRepository, enriches them with goods summaries from a second
 * request, and exposes the result as LiveData. pullArticles chains the article fetch into
 * queryGoodsListInfo on the io scheduler and delivers the result on the main thread.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.ui.material.repository.MaterialRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MaterialViewModel : ViewModel() {
    private val disposables = CompositeDisposable()
    private val repository = MaterialRepository()
    private val mutableLiveData = MutableLiveData<List<ArticleDetail>>()
    val liveData: LiveData<List<ArticleDetail>> = mutableLiveData

    fun pullArticles() {
        KLog.d(TAG, "zcPull")
        val subscribe = repository.zcPull2()
                .flatMap(this::queryGoodsListInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mutableLiveData.value = it
                }, {
                    KLog.e(TAG, "zcPull ", it)
                    // On failure, observers receive null rather than a stale list.
                    this.mutableLiveData.value = null
                })
        disposables.add(subscribe)
    }

    /**
     * 查询商品信息
     */
    private fun queryGoodsListInfo(articles: List<ArticleDetail>): Observable<List<ArticleDetail>>? {
        // An empty list skips the goods request and passes through unchanged.
        if (articles.isNullOrEmpty()) return Observable.just(articles)
        // Deduplicates ids across articles in first-seen order: ids [3,5] and [5,7] request
        // [3,5,7].
        val goodsIds = LinkedHashSet<Int>()
        articles.forEach { goodsIds.addAll(it.spuIdInts) }
        val sums = repository.requestGoodsList(goodsIds.toList())
        return sums.map { list ->
                    val sumMap = list.map { it.spuId to it }.toMap()
                    articles.forEach { ar -> ar.collectGoodsSums(sumMap) }
                    articles
                }
                .onErrorReturn {
                    KLog.e(TAG, "getGoodsListInfo", it)
                    articles
                }
    }

    companion object {
        private const val TAG = "MaterialViewModel"
    }
}
