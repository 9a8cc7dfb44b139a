/*
 * Loads team earnings data for the UI. Each load method runs a repository call on the IO
 * scheduler, handles the result on the main thread, and publishes it through a LiveData, or null
 * on failure. The paged lists take their next cursor from the last page they published. All
 * subscriptions share one CompositeDisposable, which onCleared clears.
 */
package com.dorvitra.code.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvitra.code.R
import com.dorvitra.code.error.showErrorMsg
import com.dorvitra.code.repository.TeamRepository
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class TeamViewModel : ViewModel() {
    private val repository = TeamRepository()
    /**
     * Holds every subscription so that clearing it in onCleared drops pending requests and their
     * callbacks stop writing to LiveData.
     */
    private val disposables = CompositeDisposable()
    /**
     * Each private mutable holder is paired with a read-only LiveData getter, so only this
     * ViewModel sets the values.
     */
    private val summaryData = MutableLiveData<SellerFansOrderSummaryResp>()
    val summary: LiveData<SellerFansOrderSummaryResp>
        get() = summaryData
    private val fansDetailsData = MutableLiveData<PageResult<FansDetail>>()
    val fansDetails: LiveData<PageResult<FansDetail>>
        get() = fansDetailsData

    private val myGroupStatsData = MutableLiveData<MyGroupStatsResp>()
    val myGroupStats: LiveData<MyGroupStatsResp>
        get() = myGroupStatsData

    private val goldenGroupsData = MutableLiveData<PageResult<GoldenGroupInfo>>()
    val goldenGroups: LiveData<PageResult<GoldenGroupInfo>>
        get() = goldenGroupsData

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun loadSummary() {
        disposables.add(
            repository.getSellerFansOrderSummary()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getSellerFansOrderSummary success $it")
                    // Assigning value directly is allowed because observeOn moved delivery to the
                    // main thread.
                    summaryData.value = it
                }, {
                    KLog.error(TAG, "getSellerFansOrderSummary failed ", it)
                    // Null tells observers the load failed, and this load shows no error message,
                    // unlike the paged loads.
                    summaryData.value = null
                })
        )
    }

    fun loadFansDetails(refresh: Boolean) {
        // A refresh restarts at cursor 0. Otherwise paging continues from the last page's cursor,
        // so a page with lastCursor 40 makes the next request use 40. With no page present, the
        // cursor also falls back to 0.
        val lastCursor = if (refresh) {
            0
        } else {
            // toInt narrows the Long cursor held in PageResult back to the Int the repository call
            // takes.
            fansDetails.value?.lastCursor?.toInt() ?: 0
        }
        disposables.add(
            repository.getSellerFansOrderDetails(lastCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getSellerFansOrderDetails success size = ${it?.data?.size}, hasMore = ${it.hasMore}")
                    // Each success replaces the whole PageResult, so combining it with items
                    // already shown is up to the observers.
                    fansDetailsData.value = it
                }, {
                    KLog.error(TAG, "getSellerFansOrderDetails failed ", it)
                    // Clearing the page also drops its cursor, so the next non-refresh load starts
                    // again from 0.
                    fansDetailsData.value = null
                    showErrorMsg(it, R.string.get_data_error)
                })
        )
    }

    /**
     * Pages the same way as loadFansDetails but passes a keyword. It reads and writes the same
     * fansDetails LiveData, so this method and the unfiltered one share a cursor and overwrite
     * each other's pages.
     */
    fun loadFansDetailsFiltered(refresh: Boolean, keyword: String) {
        val lastCursor = if (refresh) {
            0
        } else {
            fansDetails.value?.lastCursor?.toInt() ?: 0
        }
        disposables.add(
            repository.getSellerGroupOrderDetails(lastCursor, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getSellerFansOrderDetails success size = ${it?.data?.size}, hasMore = ${it.hasMore}")
                    fansDetailsData.value = it
                }, {
                    KLog.error(TAG, "getSellerFansOrderDetails failed ", it)
                    fansDetailsData.value = null
                    showErrorMsg(it, R.string.get_data_error)
                })
        )
    }

    /**
     * Not paged: each call replaces myGroupStats with the stats for the given id and keyword, or
     * with null on failure.
     */
    fun loadMyGroupStats(id: Int, keyword: String) {
        disposables.add(
            repository.getMyGroupStats(id, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getMyGroupStats success $it")
                    myGroupStatsData.value = it
                }, {
                    KLog.error(TAG, "getMyGroupStats failed ", it)
                    myGroupStatsData.value = null
                })
        )
    }

    /**
     * Golden groups page on their own cursor, taken from goldenGroups, so this paging does not
     * affect fansDetails.
     */
    fun loadGoldenGroups(refresh: Boolean, keyword: String) {
        val lastCursor = if (refresh) {
            0
        } else {
            goldenGroups.value?.lastCursor?.toInt() ?: 0
        }
        disposables.add(
            repository.getMyGoldenGroupDetails(lastCursor, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getMyGoldenGroupDetails success size = ${it?.data?.size}, hasMore = ${it.hasMore}")
                    goldenGroupsData.value = it
                }, {
                    KLog.error(TAG, "getMyGoldenGroupDetails failed ", it)
                    goldenGroupsData.value = null
                    // Failure both clears the page, which resets the next cursor to 0, and shows
                    // the get_data_error message.
                    showErrorMsg(it, R.string.get_data_error)
                })
        )
    }

    companion object {
        private const val TAG = "TeamViewModel"
    }
}
