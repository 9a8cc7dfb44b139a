/*
 * Holds the search screen's state as LiveData and fills it from RxJava calls to two repositories:
 * one for seller search and suggestions, one for the stored keyword history. Each request runs on
 * the io scheduler and its Disposable is collected in one CompositeDisposable. Seller search keeps
 * a cursor between calls so a later page continues from the last response. All four history
 * methods publish the repository's resulting list to the same history LiveData, so observers see
 * one stream whichever operation changed it.
 */
package com.cymerio.seeding.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.http.PageResult2
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.seeding.ui.search.model.SearchGoods
import com.cymerio.seeding.ui.search.repository.SearchHistoryRepository
import com.cymerio.seeding.ui.search.repository.SearchRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SearchViewModel : ViewModel() {

    private val searchRepository = SearchRepository()
    private val historyRepository = SearchHistoryRepository()
    private val disposables = CompositeDisposable()

    private val mutableGoods = MutableLiveData<PageResult2<SearchGoods>>()
    val goods:LiveData<PageResult2<SearchGoods>> = mutableGoods

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading:LiveData<Boolean> = mutableLoading

    private val mutableSuggestions = MutableLiveData<List<String>>()
    val suggestions:LiveData<List<String>> = mutableSuggestions

    private val mutableHistory = MutableLiveData<List<String>>()
    val history:LiveData<List<String>> = mutableHistory

    private val mutableSellerSearch = MutableLiveData<PageResult<SpuSumInfo>>()
    val sellerSearch:LiveData<PageResult<SpuSumInfo>> = mutableSellerSearch

    /**
     * Cursor from the last seller-search response; read only when refresh is false and replaced on
     * every successful response.
     */
    private var scrollId:String = String.empty()

    /**
     * refresh defaults to true, so a plain call starts from the first page; pass false to continue
     * from the stored cursor.
     */
    fun querySellerSearch(keyword: String, refresh: Boolean = true, sortBy: String = String.empty()) {
        // a refresh starts again without the last scroll id
        val scrollId = if (refresh) "" else scrollId
        // Inside the callbacks below, scrollId means this local cursor that was sent; only
        // this.scrollId reaches the property.
        val disposable = searchRepository.querySearchSeller(keyword = keyword,lastCursor = scrollId,sortBy = sortBy)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                KLog.info("SearchViewModel", "querySellerSearch ${it.spus.size}")
                this.scrollId = it.scrollId
                // Pairs each spu with every extra whose spuid matches: an spu with no match is
                // dropped and one with two matches appears twice, so spus [A, B] with extras [A]
                // give a single SpuSumInfo for A.
                val sumInfoList = it.spus.flatMap { info ->
                    it.extra.filter {extra-> info.spuinfo.spuid == extra.spuid }
                        .map { extra ->
                            SpuSumInfo(
                                spuinfo = info.spuinfo,
                                lowprice = info.lowprice,
                                highprice = info.highprice,
                                sales = info.sales,
                                stock = info.stock,
                                award = info.award,
                                showPrice = info.showPrice,
                                platformHighAward = info.platformHighAward,
                                platformLowAward = info.platformLowAward,
                                lowAward = info.lowAward,
                                extra = extra,
                                luckyBag = null
                            )
                        }
                }.toList()
                // hasMore is true only when the server value is exactly 1; isFirst is true when
                // the request went out with an empty cursor, as every refresh does.
                val res = PageResult(
                    hasMore = it.hasMore == 1,
                    lastCursor = it.lastCursor,
                    data = sumInfoList,
                    isFirst = scrollId.isEmpty()
                )
                this.mutableLoading.postValue(true)
                // setValue is allowed here because observeOn moved this callback to the main
                // thread.
                mutableSellerSearch.setValue( res)
            }, Consumer {
                KLog.error("SearchViewModel", "querySellerSearch ", it)
                this.mutableLoading.postValue(false)
                // On failure observers receive null instead of a page and must handle it.
                mutableSellerSearch.setValue( null)
                it.showErrorMsg(R.string.get_data_error)
            })
        disposables.add(disposable)
    }

    fun fetchSuggestions(keyword:String) {
        val disposable = searchRepository.getSuggestionWords(keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                KLog.info("SearchViewModel", "getSuggestionWords $it")
                mutableSuggestions.postValue(it)
            }, Consumer {
                KLog.error("SearchViewModel", "getSuggestionWords ", it)
                it.showErrorMsg(R.string.get_data_error)
            })
        disposables.add(disposable)
    }

    fun updateHistory(keyword: String) {
        val disposable = historyRepository.addKeyword(keyword)
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                KLog.info("SearchViewModel", "updateHistory $it")
                // There is no observeOn in the history calls, so their callbacks run on an io
                // thread and must use postValue rather than setValue.
                mutableHistory.postValue(it)
            },Consumer{
                KLog.error("SearchViewModel", "getHistoryList ", it)
                // A failed add or load publishes an empty list, which the recommend fragment shows
                // as no history; remove and clear failures only log and leave the list as it was.
                mutableHistory.postValue(emptyList())
            })
        disposables.add(disposable)
    }

    fun removeHistory(keyword:String) {
        val disposable = historyRepository.removeKeyword(keyword)
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                KLog.info("SearchViewModel", "removeHistory $it")
                mutableHistory.postValue(it)
            },Consumer{
                KLog.error("SearchViewModel", "deleteHistory ", it)
            })
        disposables.add(disposable)
    }

    fun clearHistory() {
        val disposable = historyRepository.clearHistory()
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                KLog.info("SearchViewModel", "clearHistory $it")
                mutableHistory.postValue(it)
            },Consumer{
                KLog.error("SearchViewModel", "clearHistory ", it)
            })
        disposables.add(disposable)
    }

    fun loadHistory() {
        val disposable = historyRepository.loadHistory()
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                KLog.info("SearchViewModel", "getHisitoryList $it")
                mutableHistory.postValue(it)
            },Consumer{
                KLog.error("SearchViewModel", "getHistoryList ", it)
                mutableHistory.postValue(emptyList())
            })
        disposables.add(disposable)
    }

}
