/*
 * Loads pages of String items from MaterialRepository and publishes each page through result. The
 * cursor for the next request is read back from the last published page's lastCursor, so pages
 * follow one another in order, and a refresh restarts from an empty cursor. Every request's
 * subscription is added to disposables, which onCleared also uses.
 */
package com.cymerio.qassistant.ui.sendassitant.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.http.PageResult2
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.sendassitant.repository.MaterialRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MaterialViewModel : ViewModel() {
    /**
     * Passed unchanged with every request; nothing in this class changes it.
     */
    var pageIndex = 0
    private val repository = MaterialRepository()
    private var disposables = CompositeDisposable()
    override fun onCleared() {
        super.onCleared()
        disposables.a()
    }

    private val mutableResult = MutableLiveData<PageResult2<String>>()
    val result: LiveData<PageResult2<String>> = mutableResult

    /**
     * Empty until a page has arrived, which matches the cursor a refresh sends.
     */
    fun currentCursor() = result.value?.lastCursor ?: ""
    fun requestSearch(refresh:Boolean = false) {
        val cursor = if (refresh) String.empty else currentCursor()
        KLog.i("MaterialViewModel", "requestSearch pageIndex:$cursor")
        disposables.b(repository.requestMaterials(pageIndex, cursor)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe({
                    mutableResult.b(it)
                }, { e ->
                    KLog.e("MaterialViewModel", "requestSearch ", e)
                    // A failure only logs and shows a message, so result keeps its previous page
                    // and cursor.
                    e.showErrorMsg(R.string.network_error)
                })
        )
    }
}
