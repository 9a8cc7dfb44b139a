/*
 * Loads pages of articles and adds goods details to each page before publishing it as LiveData.
 * Every load runs the same chain: a repository page request, then a flatMap into one of three
 * attach helpers that fetch goods for the page's ids, with work on the IO scheduler and delivery
 * on the main thread. Plain and label-based loads share articles and its Long cursor, while
 * product search uses pagedArticles and a String cursor, and all three write requestState. A
 * refresh restarts from the first page; otherwise the cursor is read from the last published page,
 * so pages must be requested one after another.
 */
package com.cymerio.seeding.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.http.PageResult
import com.cymerio.http.PageResult2
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.repository.SeedingRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ArticlesViewModel : ViewModel() {
    private val repository = SeedingRepository()
    /**
     * Holds every running request so onCleared can dispose them and no result is posted after the
     * ViewModel is gone.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    private val articlesData = MutableLiveData<PageResult<ArticleProto>>()
    val articles: LiveData<PageResult<ArticleProto>> = articlesData

    private val pagedArticlesData = MutableLiveData<PageResult2<ArticleProto>>()
    val pagedArticles: LiveData<PageResult2<ArticleProto>> = pagedArticlesData

    /**
     * True after a successful load and false after a failed one, for whichever of the three loads
     * finished last.
     */
    private val requestStateData = MutableLiveData<Boolean>()
    val requestState: LiveData<Boolean> = requestStateData

    /**
     * Empty when no search page has arrived or the last search failed, which makes the next
     * non-refresh search start over.
     */
    val lastCursor: String
        get() = pagedArticles.value?.lastCursor.orEmpty()

    /**
     * Falls back to 0, the same value a refresh uses, when articles holds nothing, for example
     * after an error set it to null.
     */
    val nextPageCursor: Long
        get() = articles.value?.lastCursor ?: 0L

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * 获取笔记
     */
    fun requestArticles(isRefresh: Boolean = false) {
        val pageIndex = if (isRefresh) 0L else nextPageCursor
        KLog.i("ArticlesViewModel", "requestArticles pageIndex:${pageIndex}")
        // The goods lookup runs inside the chain, so subscribers only see a page once its goods
        // are attached or the lookup has failed.
        val disposable = repository
            .requestArticles(pageIndex)
            .flatMap {
                 attachGoodsListInfo(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("ArticlesViewModel", "requestArticles ${it.data.lastOrNull()?.content}")
                articlesData.value = it
                requestStateData.value = true
            }, {
                KLog.e("ArticlesViewModel", "requestArticles ", it)
                // Clearing the page also resets nextPageCursor to 0, so the next non-refresh call
                // reloads from the start.
                articlesData.value = null
                requestStateData.value = false
                it.showErrorMsg(R.string.server_data_error)
            })
        disposables.add(disposable)
    }

    private fun attachGoodsListInfo(it: PageResult<ArticleProto>): Observable<PageResult<ArticleProto>> {
        // An empty page skips the goods request entirely.
        if (it.data.isEmpty()) {
            return Observable.just(it)
        }
        // A set, so an id shared by several articles is requested only once.
        val goodsIdList = mutableSetOf<Int>()
        // Articles without a goods list fall back to their own spuId; the others contribute their
        // goodsIdList.
        it.data.forEach { item ->
            if (item.goodsList.isEmpty()) {
                KLog.e("getGoodsListInfo", item.spuId, null)
                goodsIdList.add(item.spuId.toIntOrZero())
            } else {
                goodsIdList.addAll(item.goodsIdList)
            }
        }
        return repository.requestGoodsList(goodsIdList.toList())
            .map { list ->
                val goodsMap = list.map { it.spuId.toString() to it }.toMap()
                it.data.forEach { item ->
                    val ids = if (item.goodsList.isEmpty()) listOf(item.spuId.toIntOrZero()) else item.goodsIdList.toList()
                    item.applyGoods(ids, goodsMap)
                }
                it
            }
            .onErrorReturn { ex ->
                KLog.e("ArticlesViewModel", "getGoodsListInfo", ex)
                // A failed goods lookup still delivers the page without goods, so the article load
                // itself does not fail.
                it
            }
    }

    /**
     * 根据商品搜索笔记
     */
    fun searchArticles(
        spuId: String,
        isRefresh: Boolean = false
    ) {
        // Search pages use a String cursor instead of the numeric one shared by the other two
        // loads.
        val pageIndex = if (isRefresh) String.empty() else lastCursor
        KLog.i("ArticlesViewModel", "searchArticles pageIndex:${pageIndex}")
        val disposable = repository
            .searchArticles2(spuId, pageIndex)
            .flatMap {
                attachGoodsListInfoPaged(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("ArticlesViewModel", "searchArticles ${it.data.size}")
                pagedArticlesData.value = it
                requestStateData.value = true
                // An empty result is reported to statistics with an empty ex; failures below are
                // reported the same way, with the error text.
                if (it.isEmpty()) {
                    reportEmptyArticle(spuId)
                }

            }, {
                KLog.e("ArticlesViewModel", "searchArticles ", it)
                pagedArticlesData.value = null
                requestStateData.value = false
                it.showErrorMsg(R.string.server_data_error)
                reportEmptyArticle(spuId, it.toString())
            })
        disposables.add(disposable)
    }

    /**
     * 根据标签获取笔记
     */
    fun postRequestArticles(
        label: String,
        isRefresh: Boolean
    ) {
        // Shares nextPageCursor with requestArticles, since both write articlesData, so switching
        // between the two without a refresh continues from the other's cursor.
        val pageIndex = if (isRefresh) 0L else nextPageCursor
        KLog.i("ArticlesViewModel", "postRequestArticles pageIndex:${pageIndex}")
        val disposable = repository
            .postRequestArticles(label, pageIndex)
            .flatMap {
                attachGoodsInfo(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("ArticlesViewModel", "postRequestArticles ${it.lastCursor}")
                articlesData.value = it
                requestStateData.value = true
            }, {
                KLog.e("ArticlesViewModel", "postRequestArticles error ", it)
                articlesData.value = null
                requestStateData.value = false
                it.showErrorMsg(R.string.server_data_error)
            })
        disposables.add(disposable)
    }

    private fun reportEmptyArticle(spuId: String, ex: String = String.empty()) {
        StatisticsReporter.report("data_empty_article", mapOf("spuId" to spuId, "ex" to ex))
    }

    private fun attachGoodsInfo(it: PageResult<ArticleProto>): Observable<PageResult<ArticleProto>> {
        if (it.data.isEmpty()) {
            return Observable.just(it)
        }
        val goodsIdList = mutableSetOf<Int>()
        it.data.forEach { item ->
            KLog.i("getGoodsListInfo", item.spuId)
            goodsIdList.add(item.spuId.toIntOrZero())
            // Each article contributes both its own spuId and its goods ids, although only the
            // spuId is used when applying goods below.
            goodsIdList.addAll(item.goodsIdList)
        }
        return repository.requestGoodsList(goodsIdList.toList())
            .map { list ->
                it.data.forEach { item ->
                    // The article's goods for the screens that read goodsSumList; info is its own goods.
                    item.applyGoods(listOf(item.spuId.toIntOrZero()), list.associateBy { "${it.spuId}" })
                    // Linear search for the goods entry whose spuId equals the article's; for an
                    // article whose spuId converts to 12 and entries with spuId 7 and 12, sum
                    // becomes the second entry.
                    var sum: GoodsSumInfo? = null
                    for (goodsSumInfo in list) {
                        if (item.spuId.toIntOrZero() == goodsSumInfo.spuId) {
                            sum = goodsSumInfo
                            break
                        }
                    }
                    // With no match, info keeps whatever value it held before.
                    if (sum == null) {
                        return@forEach
                    }
                    item.info = sum
                }
                it
            }
            .onErrorReturn { ex ->
                KLog.e("ArticlesViewModel", "getGoodsListInfo", ex)
                it
            }
    }

    private fun attachGoodsListInfoPaged(it: PageResult2<ArticleProto>): Observable<PageResult2<ArticleProto>> {
        // Only goodsIdList is collected here, with no spuId fallback for articles whose goods list
        // is empty.
        val goodsIdList = mutableSetOf<Int>()
        it.data.forEach { item ->
            goodsIdList.addAll(item.goodsIdList)
        }
        return repository.requestGoodsList(goodsIdList.toList())
            .map { list ->
                val goodsMap = list.map { it.spuId.toString() to it }.toMap()
                // The applyGoods call here takes only the map, with no explicit id list.
                it.data.forEach { item -> item.applyGoods(goodsMap) }
                it
            }
            .onErrorReturn { ex ->
                KLog.e("ArticlesViewModel", "getGoodsListInfo", ex)
                it
            }
    }
}
