/*
 * ViewModel that loads spu pages and share extras through MaterialRepository and publishes them as
 * LiveData. Each load subscribes on the io scheduler, handles results on the main thread, and adds
 * its subscription to one CompositeDisposable. Today recommendations, hot sale and tab data all
 * write to mutableSpuPage and read their next cursor from spuPage, so the three share one page
 * stream, while trail recommendations and share extras have their own LiveData. On failure each
 * loader posts null, so observers must accept a null value.
 */
package com.cymerio.seeding.ui.material.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.material.model.GoodsShareExtraRes
import com.cymerio.seeding.ui.material.model.PageRecRes
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.seeding.ui.material.repository.MaterialRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MaterialViewModel1 : ViewModel() {
    private val disposables = CompositeDisposable()
    private val repository = MaterialRepository()
    private val mutableArticles = MutableLiveData<List<ArticleModel>>()

    var articles: LiveData<List<ArticleModel>> = mutableArticles

    private val mutableSpuPage = MutableLiveData<PageResult<SpuSumInfo>>()
    var spuPage: LiveData<PageResult<SpuSumInfo>> = mutableSpuPage

    private val mutableHotSpuPage = MutableLiveData<PageResult<SpuSumInfo>>()
    var hotSpuPage: LiveData<PageResult<SpuSumInfo>> = mutableHotSpuPage

    private val mutableTrailRec = MutableLiveData<PageResult<SpuSumInfo>>()
    var trailRec: LiveData<PageResult<SpuSumInfo>> = mutableTrailRec

    private val mutableGoodsShare = MutableLiveData<GoodsShareExtraRes>()
    val goodsShare: LiveData<GoodsShareExtraRes> = mutableGoodsShare


    /**
     * Always requests from cursor 0 and marks the result with true; there is no load-more path for
     * this feed.
     */
    fun loadTrailRec() {
        val disposable = repository.loadTrailRec(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it: PageRecRes ->
                var spus = attachExtras(it)
                // Only hasMore == 1 counts as more here, whereas the spuPage loaders accept any
                // non-zero value; a value of 2 gives false here and true there.
                var pageresult = PageResult(it.hasMore == 1, it.lastCursor, spus, true)
                KLog.info("MaterialViewModel", "trailRec spuSize = ${it.spus.size}")
                mutableTrailRec.postValue(pageresult)
            }, {
                KLog.error("MaterialViewModel", "trailRec ", it)
                mutableTrailRec.postValue(null)
                // Of the loaders, only this one calls showErrorMsg in addition to logging and
                // posting null.
                it.showErrorMsg(R.string.get_data_error)
            })
        disposables.add(disposable)

    }


    fun loadQueryPageRec(refresh: Boolean) {
        // Refresh restarts at cursor 0; otherwise the cursor comes from the current spuPage value,
        // falling back to 0 when nothing is loaded yet or the last load posted null. Example:
        // after a page ending at cursor 40, a non-refresh call requests from 40.
        val lastCursor = if (refresh) 0L else spuPage.value?.lastCursor ?: 0L
        val disposable = repository.loadQueryPageRec(lastCursor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it: PageRecRes ->
                var spus: List<SpuSumInfo> = attachExtras(it)
                // The last argument is true only when this request started at cursor 0, so a
                // non-refresh call on an empty or failed stream is flagged the same as a refresh.
                var pageresult: PageResult<SpuSumInfo> = PageResult(
                    it.hasMore != 0, it.lastCursor, spus,
                    lastCursor == 0L
                )
                KLog.info("MaterialViewModel", "queryPageRec spuLiseSize = ${it.spus.size}")
                mutableSpuPage.postValue(pageresult)
            }, {
                KLog.error("MaterialViewModel", "queryPageRec ", it)
                mutableSpuPage.postValue(null)
            })
        disposables.add(disposable)
    }


    fun loadHotSale(refresh: Boolean) {
        // Reads the cursor from spuPage as well, since hot sale results land in the same stream.
        val lastCursor = if (refresh) 0L else spuPage.value?.lastCursor ?: 0L
        val disposable = repository.loadHotSale(lastCursor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it: PageRecRes ->
                var spus: List<SpuSumInfo> = attachExtras(it)
                var pageresult: PageResult<SpuSumInfo> = PageResult(
                    it.hasMore != 0, it.lastCursor, spus,
                    lastCursor == 0L
                )
                KLog.info("MaterialViewModel", "queryPageRec spuLiseSize = ${it.spus.size}")
                mutableSpuPage.postValue(pageresult)
            }, {
                KLog.error("MaterialViewModel", "queryPageRec ", it)
                mutableSpuPage.postValue(null)
            })
        disposables.add(disposable)
    }


    fun loadTabData(refresh: Boolean,tabType:Int) {
        // The cursor is shared across tab types, so changing tabType without refresh continues
        // from the cursor the previous tab left in spuPage.
        val lastCursor = if (refresh) 0L else spuPage.value?.lastCursor ?: 0L
        val disposable = repository.loadTabData(tabType,lastCursor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it: PageRecRes ->
                var spus: List<SpuSumInfo> = attachExtras(it)
                var pageresult: PageResult<SpuSumInfo> = PageResult(
                    it.hasMore != 0, it.lastCursor, spus,
                    lastCursor == 0L
                )
                KLog.info("MaterialViewModel", "tabData spuLiseSize = ${it.spus.size}")
                mutableSpuPage.postValue(pageresult)
            }, {
                KLog.error("MaterialViewModel", "tabData ", it)
                mutableSpuPage.postValue(null)
            })
        disposables.add(disposable)
    }





    // Sets on each spu the extra entry with the same spu id
    private fun attachExtras(it: PageRecRes): MutableList<SpuSumInfo> {
        var spus = mutableListOf<SpuSumInfo>()
        // Scans every extra for each spu, so the cost is spus times extras; if several extras
        // share an id the last one wins, and a spu with no match keeps whatever extra it already
        // had. The spu objects are updated in place and added in their original order.
        it.spus.forEach { spu ->
            it.extra.forEach { spuextra ->
                if (spu.spuinfo.spuid == spuextra.spuid) {
                    spu.extra = spuextra
                }
            }
            spus.add(spu)
        }
        return spus
    }

    /**
     * Results are not paged, and a failed request posts null to goodsShare.
     */
    fun loadGoodsShare(spuId: Int) {
        val disposable = repository.loadGoodsShareExtra(spuId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mutableGoodsShare.postValue(it)
            }, {
                mutableGoodsShare.postValue(null)
            })
        disposables.add(disposable)
    }

}
