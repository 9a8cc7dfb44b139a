/*
 * Runs two searches against SelectUsersRepository: a tag-user search using the id from
 * WxBindUtil.getBindWxId() and a keyword, and a paged goods search for a key. Each search
 * publishes its data to its own LiveData, but both report their outcome through the shared success
 * flag. An observer of success therefore cannot tell which search it belongs to. Goods paging
 * takes its Long cursor from the last goods page.
 */
package com.cymerio.qassistant.ui.sendassitant.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.http.PageResult
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.sendassitant.model.GoodsModel
import com.cymerio.qassistant.ui.sendassitant.repository.SearchUserResponse
import com.cymerio.qassistant.ui.sendassitant.repository.SelectUsersRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SearchViewModel : ViewModel() {
    private val repository = SelectUsersRepository()
    private var disposables = CompositeDisposable()
    /**
     * Becomes true after a successful search and false after a failed one, from either search
     * method.
     */
    private val mutableSuccess = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = mutableSuccess

    fun searchTagUsers(keyword: String) {
        disposables.b(repository.searchTagUsers(WxBindUtil.getBindWxId(), keyword)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i("SearchViewModel", "searchTagUsers")
                    mutableSuccess.b(true)
                    mutableUserResult.b(it)
                }, {
                    // On failure userResult keeps whatever it last held.
                    KLog.e("SearchViewModel", "searchTagUsers", it)
                    it.showErrorMsg(R.string.network_error)
                    mutableSuccess.b(false)
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposables.a()
    }

    private val mutableUserResult = MutableLiveData<SearchUserResponse>()
    val userResult: LiveData<SearchUserResponse> = mutableUserResult

    private val mutableGoodsResult = MutableLiveData<PageResult<GoodsModel>>()
    val goodsResult: LiveData<PageResult<GoodsModel>> = mutableGoodsResult
    var searchKeyword = String.empty

    /**
     * 0L until the first goods page arrives, the same value a refresh sends, so the first request
     * and a refresh ask for the same page.
     */
    fun currentCursor() = goodsResult.value?.lastCursor ?: 0L
    fun requestSearch(key: String, refresh: Boolean = false) {
        val cursor = if (refresh) 0L else currentCursor()
        KLog.i("SearchViewModel", "requestSearch pageIndex:$cursor")
        disposables.b(repository.searchGoods(key, cursor)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe({
                    mutableGoodsResult.b(it)
                    mutableSuccess.a(true)
                }, {
                    // goodsResult keeps its last page on failure, so currentCursor is unchanged
                    // and a retry asks for the same next page.
                    KLog.e("SearchViewModel", "requestSearch ", it)
                    mutableSuccess.a(false)
                    it.showErrorMsg(R.string.network_error)
                })
        )
    }
}
