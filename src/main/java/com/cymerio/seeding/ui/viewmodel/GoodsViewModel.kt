/*
 * Loads goods summaries for a list of spu ids from SeedingRepository on an io thread and publishes
 * them on the main thread through goods. Each successful result is also indexed by spu id, so
 * getGoodsById can answer later lookups without another request.
 */
package com.cymerio.seeding.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.repository.SeedingRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class GoodsViewModel : ViewModel() {
    private val repository = SeedingRepository()
    private var disposables = CompositeDisposable()
    private val goodsData = MutableLiveData<List<GoodsSumInfo>>()
    val goods: LiveData<List<GoodsSumInfo>> = goodsData

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Keyed by spuId as a string; every successful request adds entries and none are removed, and
     * a later item with the same spu id replaces the earlier one.
     */
    private val goodsById = mutableMapOf<String, GoodsSumInfo>()
    fun getGoodsById(goodsId: String): GoodsSumInfo? = goodsById[goodsId]

    fun requestGoodsList(idList: List<Int>) {
        KLog.i(TAG, "requestGoodsList ids:$idList")
        // Zero ids are dropped before the request; for example, [0, 12, 0, 7] requests [12, 7],
        // and an all-zero list still sends an empty request.
        val ids = mutableListOf<Int>()
        idList.forEach {
            if (it != 0) {
                ids.add(it)
            }
        }
        val disposable = repository.requestGoodsList(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty list logs null as the first spu id and still updates the goods.
                    KLog.i(TAG, "requestGoodsList firstSpuId = ${it.firstOrNull()?.spuinfo?.spuid}")
                    cacheGoods(it)
                    goodsData.value = it
                }, {
                    KLog.e(TAG, "requestGoodsList ", it)
                    it.showErrorMsg(R.string.server_data_error)
                })
        disposables.add(disposable)
    }

    private fun cacheGoods(it: List<GoodsSumInfo>) {
        it.forEach { info -> goodsById[info.spuId.toString()] = info }
    }

    companion object {
        private const val TAG = "GoodsViewModel"
    }
}
