/*
 * Loads the banner list on an IO thread and publishes it to main-thread observers through
 * LiveData. queryBannerList subscribes to the repository's Observable and keeps the subscription
 * in a CompositeDisposable, which onCleared clears. On failure it publishes null, so observers see
 * the failed load in place of the earlier result.
 */
package com.cymerio.seeding.ui.banner.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.framework.log.KLog
import com.cymerio.seeding.ui.banner.repository.BannerRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BannerViewModel: ViewModel() {
    private val repository = BannerRepository()
    private val disposables = CompositeDisposable()
    private val mutableBanners = MutableLiveData<QueryBannerRes>()
    /**
     * Exposed read-only so that only this class can set values.
     */
    private val banners: LiveData<QueryBannerRes> = mutableBanners

    override fun onCleared() {
        super.onCleared()
        // Disposes any request still in flight so its callbacks don't write to LiveData after the
        // ViewModel is gone.
        disposables.clear()
    }

    fun getBanners() = banners

    fun queryBannerList() {
        repository.queryBannerList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                // blist may be null, in which case null is logged as the size.
                val bannerSize = it.blist?.size
                KLog.info(TAG, "queryBannerList bannerSize = $bannerSize")
                mutableBanners.value = it
            }) {
                KLog.error(TAG, "queryBannerList ", it)
                mutableBanners.value = null
            }.run { disposables.add(this) }
    }

    companion object {
        private const val TAG = "BannerViewModel"
    }

}
