/*
 * Runs a paged product search through JoinOrderRepository on the IO scheduler and publishes the
 * results on the main thread through LiveData. The cursor from each response is kept in scrollId.
 * A refresh starts from an empty cursor, and a non-refresh call continues from the last page. Each
 * response becomes SpuSumInfo entries, one for each spu paired with each matching extra record,
 * and these are wrapped in a PageResult.
 */
package com.cymerio.seeding.ui.gather.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.gather.repository.JoinOrderRepository
import com.cymerio.seeding.ui.material.model.SpuSumInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class JoinOrderViewModel : ViewModel() {

    private val repository = JoinOrderRepository()

    private val disposables = CompositeDisposable()

    private val goodsListData = MutableLiveData<PageResult<SpuSumInfo>?>()

    val goodsList: LiveData<PageResult<SpuSumInfo>?>
        get() {
            return goodsListData
        }

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() {
            return loadingData
        }

    /**
     * Cursor from the latest successful response. It stays empty until one arrives and is sent
     * only when isRefresh is false.
     */
    private var scrollId = String.empty()


    fun fetchGoodsList(
        keyword: String,
        isRefresh: Boolean = true,
        sortBy: String = String.empty(),
        filter: String = String.empty(),
        index: String = String.empty(),
    ) {
        // An empty cursor here also marks the resulting page as isFirst.
        val cursor = if (isRefresh) "" else scrollId
        disposables.add(
            repository.search(
                keyword,
                cursor,
                sortBy,
                filter,index
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i("JoinOrderViewModel", "joinOrderGoodsList ${it.spus.size}")
                    // Updated on every success, refreshes included, so a later load-more continues
                    // from this response.
                    scrollId = it.scrollId
                    // One entry per extra whose spu id matches the spu
                    val goodsSumInfoList = it.spus.flatMap { spu ->
                        val spuId = spu.spuinfo.spuid
                        // A spu with no matching extra produces no entry, and several matches
                        // produce several entries. For example, spus with 0, 1 and 2 matches give
                        // 3 items.
                        it.extra.filter {
                            spuId == it.spuid
                        }.map {
                            SpuSumInfo(
                                spuinfo = spu.spuinfo,
                                lowprice = spu.lowprice,
                                highprice = spu.highprice,
                                sales = spu.sales,
                                stock = spu.stock,
                                award = spu.award,
                                showPrice = spu.showPrice,
                                platformHighAward = spu.platformHighAward,
                                platformLowAward = spu.platformLowAward,
                                lowAward = spu.lowAward,
                                extra = it,
                                luckyBag = null
                            )
                        }
                    }.toMutableList()
                    // hasMore is true only when the server sends exactly 1.
                    PageResult(
                        hasMore = it.hasMore == 1,
                        lastCursor = it.lastCursor,
                        data = goodsSumInfoList,
                        isFirst = cursor.isEmpty()
                    ).let {
                        // loading becomes true on success and false on error. It is set directly
                        // because this callback runs on the main thread, while the page goes
                        // through postValue.
                        loadingData.value = true
                        goodsListData.postValue(it)
                    }
                },
                    {
                        KLog.e(
                            "JoinOrderViewModel",
                            "joinOrderGoodsList ",
                            it
                        )
                        loadingData.value = false
                        // A null page tells observers of goodsList that the load failed.
                        goodsListData.postValue(null)
                        it.showErrorMsg(R.string.get_data_error)

                    })
        )
    }
}
