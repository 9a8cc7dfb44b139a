/*
 * Loads pages of strings from MaterialRepository and publishes each result through liveResult.
 * Every request passes the pageIndex set by the caller and a cursor: the previous result's
 * lastCursor, or an empty string on refresh. The request runs on the io scheduler and delivers on
 * the main thread. A failure shows an error message and leaves liveResult unchanged. Subscriptions
 * are collected in one CompositeDisposable, which is cleared in onCleared.
 */
package com.cymerio.seeding.ui.sendassitant.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult2
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.sendassitant.repository.MaterialRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MaterialViewModel : ViewModel() {
    private val repository = MaterialRepository()
    /**
     * Starts at 0 and is sent unchanged with every request until setPageIndex replaces it.
     */
    private var pageIndex = 0
    private var disposables = CompositeDisposable()

    private val resultLiveData = MutableLiveData<PageResult2<String>>()

    val liveResult: LiveData<PageResult2<String>> = resultLiveData

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Returns an empty string until a result holding a cursor has arrived.
     */
    fun currentCursor(): String {
        return liveResult.value?.lastCursor ?: ""
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun requestSearch(refresh: Boolean = false) {
        val cursor = if (refresh) {
            //说明是刷新，不需要拿上次的下标
            String.empty()
        } else {
            currentCursor()
        }
        KLog.info("MaterialViewModel", "requestSearch pageIndex:$cursor")
        val disposable = repository.requestMaterialList(pageIndex, cursor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                KLog.info("MaterialViewModel", "requestSearch $result")
                // The new page replaces the old value, so the next non-refresh call continues from
                // this page's lastCursor.
                resultLiveData.value = result
            }, {
                KLog.error("MaterialViewModel", "requestSearch ", it)
                it.showErrorMsg(R.string.server_data_error)
            })
        disposables.add(disposable)
    }
}
