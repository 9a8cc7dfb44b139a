/*
 * Loads one goods item by its spu id into LiveData, then lets the picture viewer wrap a local path
 * with that goods' spuExtra, name and turnurl. loadGoodsInfo must have delivered a value before
 * buildSeedingGoods can add goods details; until then, or after a failure, only the path is kept.
 */
package com.cymerio.seeding.ui.publish.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.repository.SeedingRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The goods a material is published for (goods/queryspuwithaward); null when it could not be
 * loaded.
 */
class GoodsViewModel : ViewModel() {
    private val repository = SeedingRepository()
    private val disposables = CompositeDisposable()
    private val goodsInfoData = MutableLiveData<GoodsSumInfo>()
    val goodsInfo: LiveData<GoodsSumInfo> @JvmName("goodsInfoData") get() = goodsInfoData

    fun getGoodsInfo(): LiveData<GoodsSumInfo> = goodsInfo

    fun loadGoodsInfo(spuId: Int) {
        val disposable = repository.requestGoodsList(listOf(spuId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The request takes a list; only the item whose spuId matches is kept, and null is
                // set when none matches.
                goodsInfoData.value = it.firstOrNull { info -> info.spuId == spuId }
            }, {
                KLog.error(TAG, "loadGoodsInfo $spuId", it)
                goodsInfoData.value = null
            })
        disposables.add(disposable)
    }

    /**
     * A picture of the material as a seeding goods of the loaded goods, for the picture viewer.
     */
    fun buildSeedingGoods(path: String): SeedingGoods {
        // Without loaded goods the picture carries only its path.
        val info = goodsInfoData.value ?: return SeedingGoods(path)
        return SeedingGoods(path, info.spuExtra, info.spuinfo.name, info.spuinfo.turnurl)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending requests from writing LiveData after the ViewModel is cleared.
        disposables.dispose()
    }

    companion object {
        private const val TAG = "GoodsViewModel"
    }
}
