/*
 * Loads the flash-sale session list and paged session goods from PanicBuyRepository on an IO
 * thread, then publishes each result on the main thread through LiveData. On failure it publishes
 * null and shows an error message. The page counter is shared state: a refresh resets it to 1, and
 * every other goods call advances it before its request, so callers should start with a refresh.
 * All subscriptions go into one CompositeDisposable, which is cleared with the ViewModel.
 */
package com.cymerio.seeding.ui.deadlines.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.deadlines.repository.PanicBuyRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PanicBuyViewModel : ViewModel() {

    private val repository = PanicBuyRepository()

    private val disposables = CompositeDisposable()

    private val mutableLatelySessions = MutableLiveData<FlashSellLatelySessionsRsp>()

    val latelySessions: LiveData<FlashSellLatelySessionsRsp> = mutableLatelySessions

    private val mutableGoods = MutableLiveData<FlashSellSessionGoodsRsp>()

    val goods: LiveData<FlashSellSessionGoodsRsp> = mutableGoods

    /**
     * This is the page used by the latest goods call. It starts at 1, so a first call with
     * isRefresh false requests page 2.
     */
    private var page = 1

    fun queryFlashSellLatelySessions() {
        disposables.add(
            repository.loadLatelySessions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info("PanicBuyViewModel", "queryFlashSellLatelySessions $it")
                    mutableLatelySessions.value = it
                }, {
                    KLog.error("PanicBuyViewModel", "queryFlashSellLatelySessions ", it)
                    // A null value tells observers the load failed, so they must accept null.
                    mutableLatelySessions.value = null
                    it.showErrorMsg(R.string.get_data_error)
                })
        )
    }

    /**
     * @param isRefresh 是否是刷新数据
     * @param activeSid 当前活动的sid
     */
    fun queryFlashSellSessionGoods(isRefresh: Boolean, activeSid: Int) {
        if (isRefresh) {
            page = 1
        } else {
            // Example: after a refresh requests page 1, two load-more calls request page 2 and
            // then page 3. The counter has already advanced when the request is sent.
            page++
        }
        disposables.add(
            repository.loadSessionGoods(
                page,
                activeSid
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(
                        "PanicBuyViewModel",
                        "queryFlashSellSessionGoods goodsSize = ${it.FlashSaleList.size}"
                    )
                    // Marks the response so observers can tell a refreshed first page from one to
                    // append.
                    it.isFirst = isRefresh
                    mutableGoods.value = it
                }, {
                    KLog.error("PanicBuyViewModel", "queryFlashSellSessionGoods ", it)
                    // Null here also reaches observers of goods, in the same way as a failed
                    // session load.
                    mutableGoods.value = null
                    it.showErrorMsg(R.string.get_data_error)
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes pending requests, so no callback writes to LiveData after the
        // ViewModel is cleared.
        disposables.clear()
    }

}
