/*
 * Loads one goods item's details on an IO thread and publishes the result on the main thread
 * through two read-only LiveData streams: the full response and the activity info nested inside
 * it. Each load is added to a CompositeDisposable held by the ViewModel.
 */
package com.cymerio.howugo.ui.goods.goodsdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.auth.error.showErrorMsg
import com.cymerio.framework.log.KLog
import com.cymerio.goods.R
import com.cymerio.howugo.ui.goods.model.ActivityInfo
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import com.cymerio.howugo.ui.goods.repository.GoodsRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class GoodsDetailsViewModel : ViewModel() {
    private val repository = GoodsRepository()
    private val disposables = CompositeDisposable()

    private val detailsData = MutableLiveData<GoodsDetailsResp>()
    val details: LiveData<GoodsDetailsResp> = detailsData

    private val activityInfoData = MutableLiveData<ActivityInfo>()
    val activityInfo: LiveData<ActivityInfo> = activityInfoData

    /**
     * Each call starts a new, independent request. Because results arrive on the main thread,
     * LiveData values can be set directly with .value.
     */
    fun loadGoodsDetails(spuId: Int) {
        repository.getDetails2(spuId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info("GoodsDetailsViewModel", "getGoodsDetails ${it.spuinfo.name} and ${it.spuinfo.spuid}")
                detailsData.value = it
                // The activity info comes from the same response, so observers of both streams
                // receive consistent data.
                activityInfoData.value = it.spuinfo.actInfo
            }, {
                KLog.error("GoodsDetailsViewModel", "getGoodsDetails spuId=$spuId", it)
                // On failure, details observers receive null, and the activity stream keeps its
                // previous value.
                detailsData.value = null
                it.showErrorMsg(R.string.get_data_error)
            }).also {
                disposables.add(it)
            }
    }
}
