/*
 * Loads the material labels and pages of materials for one goods under one label, and publishes
 * both through LiveData for the screen. querySpuZcList pages through a list by keeping the cursor
 * and selfMore from the last answer, so the next call continues from there. Each answer pairs
 * every article with its author's profile. Requests run on the io scheduler and deliver on the
 * main thread. All of them are held in one CompositeDisposable, which onCleared disposes.
 */
package com.cymerio.seeding.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult2
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.model.BaseProfile
import com.cymerio.seeding.ui.model.ZcModel
import com.cymerio.seeding.ui.repository.ShareMaterialRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Material labels (udb/queryzclabel) and the materials of one goods per label (udb/spuzclist),
 * each with its author's profile.
 */
class ShareMaterialViewModel : ViewModel() {

    private val repository = ShareMaterialRepository()
    private val disposables = CompositeDisposable()
    private var lastCursor = ""
    private var selfMore = 1
    /**
     * Every first-page request raises this number. A response tagged with an older number is
     * dropped, so a slow answer for an earlier list can't overwrite or extend the newer one.
     */
    private var listGeneration = 0

    private val labelsData = MutableLiveData<Array<String>>()
    val labels: LiveData<Array<String>> @JvmName("labelsData") get() = labelsData

    private val pageData = MutableLiveData<PageResult2<ZcModel>>()
    val page: LiveData<PageResult2<ZcModel>> = pageData

    fun getLabels(): LiveData<Array<String>> = labels

    fun queryZcLabel() {
        val disposable = repository.queryZcLabels()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                labelsData.value = it.labels
            }, {
                KLog.error(TAG, "queryZcLabel", it)
                it.showErrorMsg(R.string.get_data_error)
            })
        disposables.add(disposable)
    }

    /**
     * first asks for the first page; later pages continue from the cursor the last page gave.
     */
    fun querySpuZcList(spuId: String, label: String, first: Boolean) {
        if (first) {
            listGeneration++
            lastCursor = ""
            selfMore = 1
        }
        val generation = listGeneration
        val disposable = repository.querySpuZcList2(spuId, label, lastCursor, selfMore)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (generation != listGeneration) return@subscribe
                // Kept for the next non-first call. Only a first request resets them.
                lastCursor = resp.lastCursor
                selfMore = resp.selfMore
                val profiles = resp.baseList.associateBy { it.uid }
                // An article with no matching profile gets one built from its own uid, nick and
                // head url, with null fields as empty strings.
                val items = resp.detailList.map { article ->
                    ZcModel(article, profiles[article.uid ?: ""]
                        ?: BaseProfile(article.uid ?: "", article.nick ?: "", article.headurl ?: ""))
                }
                // hasMore is true only when the server sends 1. first tells the observer whether
                // to replace the list or append to it.
                pageData.value = PageResult2(resp.hasMore == 1, resp.lastCursor, items, first)
            }, {
                KLog.error(TAG, "querySpuZcList", it)
                // A stale failure is still logged, but it neither clears the page nor shows a
                // message. For the current list, a null page tells observers that the request
                // failed.
                if (generation != listGeneration) return@subscribe
                pageData.value = null
                it.showErrorMsg(R.string.get_data_error)
            })
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {
        private const val TAG = "ShareMaterialViewModel"
    }
}
