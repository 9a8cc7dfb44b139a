/*
 * Runs two searches: users by keyword for the current WxBindUtil.wxId, and pages of goods by key
 * with a Long cursor. Each search keeps a handle to its latest subscription. Before a new request
 * starts, that handle is removed from the CompositeDisposable, which also disposes it. Both
 * searches write the shared searchStatus: true on success and false on failure. onCleared clears
 * every remaining subscription.
 */
package com.cymerio.seeding.ui.sendassitant.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.sendassitant.model.GoodsModel
import com.cymerio.seeding.ui.sendassitant.repository.SearchUserResponse
import com.cymerio.seeding.ui.sendassitant.repository.SelectUsersRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SearchViewModel : ViewModel() {
    private val repository = SelectUsersRepository()
    private var disposables = CompositeDisposable()
    private var searchDisposable: Disposable? = null
    private var searchUsersDisposable: Disposable? = null

    private val mutableSearchStatus: MutableLiveData<Boolean> = MutableLiveData()
    val searchStatus: LiveData<Boolean> = mutableSearchStatus

    private val mutableUserResponse: MutableLiveData<SearchUserResponse> = MutableLiveData()
    val userResponse: LiveData<SearchUserResponse> = mutableUserResponse

    private val mutableGoodsPage: MutableLiveData<PageResult<GoodsModel>> = MutableLiveData()
    val goodsPage: LiveData<PageResult<GoodsModel>> = mutableGoodsPage

    private var defaultText = String.empty()

    fun searchTagUsers(keyword: String) {
        // As in requestSearch, only the latest keyword's request can update userResponse.
        searchUsersDisposable?.let { disposables.remove(it) }
        // wxId is read when the request is built, so each keyword search uses the id current at
        // that moment.
        val searchUsersRequest = repository.searchUsers(WxBindUtil.wxId, keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info("SearchViewModel", "searchTagUsers")
                // Both values are set synchronously on the main thread, and status observers are
                // notified before the response observers.
                mutableSearchStatus.value = true
                mutableUserResponse.value = it
            },{
                KLog.error("SearchViewModel", "searchTagUsers", it)
                it.showErrorMsg(R.string.server_data_error)
                mutableSearchStatus.value = false
            })
        searchUsersDisposable = searchUsersRequest
        disposables.add(searchUsersRequest)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Returns 0 until a goods page has arrived, so the first request starts at the beginning.
     */
    fun currentCursor(): Long {
        return goodsPage.value?.lastCursor ?: 0
    }

    fun requestSearch(key: String,refresh: Boolean = false){
        val cursor = if (refresh) {
            //说明是刷新，不需要拿上次的下标
            0L
        } else {
            currentCursor()
        }
        KLog.info("SearchViewModel", "requestSearch pageIndex:$cursor")
        // An earlier search request still in flight is disposed, so only the latest request
        // can update goodsPage.
        searchDisposable?.let { disposables.remove(it) }
        val disposable = repository.requestSearch(key, cursor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                KLog.info("SearchViewModel", "requestSearch ${result.data.firstOrNull()?.goodsName} and size = ${result.data.size}")
                mutableGoodsPage.value = result
                // Unlike goodsPage, the status is posted, so it reaches observers in a later
                // main-thread message, after they have seen the new page.
                mutableSearchStatus.postValue(true)
            }, {
                KLog.error("SearchViewModel", "requestSearch ", it)
                mutableSearchStatus.postValue(false)
                it.showErrorMsg(com.cymerio.seeding.R.string.server_data_error)
            })
        // The handle is kept so that the next requestSearch call can remove and dispose this
        // subscription if it is still running.
        searchDisposable = disposable
        disposables.add(disposable)
    }
}
