/*
 * Loads the moments list for the female tag, enriches it, and exposes the result and send errors
 * through LiveData. loadMoments runs three steps on the io scheduler: fetch moments, attach goods
 * by spu id, then fetch users tagged 女. That last step stamps each moment with a user title and an
 * index id, and stores a tag map in userTagMap under that index. Both enrichment steps fall back
 * to the unchanged list on error, so only a failed moments fetch posts null. getTagUserIds,
 * getTagUsersMap and updateUserTags parse a moment id back to an int to reach userTagMap, so they
 * depend on a finished load.
 */
package com.cymerio.seeding.ui.moments.viewmodel

import android.util.SparseArray

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.intValue
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.moments.repository.CountResponse
import com.cymerio.seeding.ui.moments.repository.MomentsRepository
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository
import com.cymerio.seeding.ui.sendassitant.repository.SelectUsersRepository
import com.cymerio.seeding.utils.getUserTitle
import com.cymerio.seeding.utils.toTagMap

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.Pair

class FemaleMomentsViewModel : ViewModel() {
    private val momentsRepository = MomentsRepository()
    private val articleRepository = ArticleRepository()
    private val selectUsersRepository = SelectUsersRepository()

    private val disposables = CompositeDisposable()

    private val momentsLiveData = MutableLiveData<List<MomentsDetails>>()
    val momentsList: LiveData<List<MomentsDetails>>
        get() = momentsLiveData

    private val errorLiveData = MutableLiveData<Throwable>()
    val error: LiveData<Throwable>
        get() = errorLiveData

    private val countLiveData = MutableLiveData<Pair<String, CountResponse>>()
    val count: LiveData<Pair<String, CountResponse>>
        get() = countLiveData

    /**
     * Keyed by the int form of a moment id; each value maps a tag name to the users of that tag.
     */
    private var userTagMap = SparseArray<Map<String, Set<TagUsers>>>()

    fun loadMoments() {
        disposables.add(momentsRepository.getFemaleMomentsList()
            .flatMap { getGoodsListInfo(it) }
            .flatMap { getFemaleTags(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "getMomentsList ${it.firstOrNull()?.toUserTitle}")
                momentsLiveData.postValue(it)
            }, {
                KLog.error(TAG, "getMomentsList ", it)
                it.showErrorMsg(R.string.get_data_error)
                momentsLiveData.postValue(null)
            }))
    }

    private fun getGoodsListInfo(list: List<MomentsDetails>): Observable<List<MomentsDetails>> {
        // A set, so a goods id shared by several moments is requested only once.
        val goodsIdList = mutableSetOf<Int>()
        list.forEach { goodsIdList.addAll(it.getGoodsIds()) }
        return momentsRepository.requestGoodsList(goodsIdList.toList())
            .map {
                // On an empty goods response first() throws, and onErrorReturn below then passes
                // the list on without goods applied.
                KLog.info(TAG, "getGoodsListInfo ${it.first().spuinfo.name}")
                // Indexes goods by spuId; with duplicate spuIds, toMap keeps the last one.
                val countMap = it.map { goods ->
                    goods.spuId to goods
                }.toMap()
                list.forEach { moments -> moments.applyGoods(countMap) }
                list
            }
            .onErrorReturn {
                KLog.error(TAG, "getGoodsListInfo", it)
                list
            }
    }

    fun getTagUserIds(momentsId: String): List<String> {
        // Collect the distinct users of every tag of these moments
        val users = mutableSetOf<TagUsers>()
        // Yields no users if no map was stored for this id, like getTagUsersMap which falls back
        // to empty.
        userTagMap.get(momentsId.intValue())?.map {
            users.addAll(it.value)
        }
        return users.map {
            it.id
        }
    }

    private fun getFemaleTags(list: List<MomentsDetails>): Observable<List<MomentsDetails>> {
        val goodsIdList = mutableSetOf<Int>()
        list.forEach { goodsIdList.addAll(it.getGoodsIds()) }
        // One request serves all moments, so every moment gets the same user title and tag map.
        return selectUsersRepository.getUsersByTag(WxBindUtil.wxId, "女", String.empty)
            .map {
                val userTitle = it.data.getUserTitle()
                val map = it.data.toTagMap()
                list.forEachIndexed { index, moments ->
                    moments.toUserTitle = userTitle
                    // The id becomes the list position, e.g. the third moment gets "2", the key
                    // later parsed by intValue to reach userTagMap.
                    moments.id = index.toString()
                    userTagMap.put(index, map)
                }
                list
            }
            .onErrorReturn {
                KLog.error(TAG, "getFemaleTags", it)
                list
            }
    }

    fun sendToFemale(moments: MomentsDetails, wxUsers: List<String>) {
        disposables.addAll(articleRepository.sendToFemale(WxBindUtil.wxId, moments.zcId, wxUsers).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "send2Female $it")
                // A response without success becomes an error, while success posts null to clear
                // it.
                errorLiveData.postValue(if (it.isSuccess) null else RuntimeException("发布微信失败"))
            }, {
                KLog.error(TAG, "send2Female", it)
                errorLiveData.postValue(it)
            }))
    }

    fun getTagUsersMap(moment: MomentsDetails): Map<String, List<TagUsers>> {
        // Copies each tag's set into a list; an id with no stored map yields an empty map.
        return userTagMap.get(moment.id.intValue())?.map {
            it.key to it.value.toList()
        }?.toMap() ?: mapOf()
    }

    fun updateUserTags(momentsId: String, userList: List<TagUsers>) {
        // Acts only when a loaded moment has this id; otherwise nothing changes.
        momentsLiveData.value?.find { it.id == momentsId }?.let { moments ->
            val map = userList.toTagMap().toMutableMap()
            // Adds an all-users entry under 全部 next to the per-tag entries, then replaces this
            // moment's stored map.
            map["全部"] = userList.toSet()
            userTagMap.put(momentsId.intValue(), map)
            moments.toUserTitle = userList.getUserTitle()
            // Re-setting the same list notifies observers of the new title; setValue must run on
            // the main thread.
            momentsLiveData.setValue(momentsLiveData.value)
        }
    }

    companion object {
        private const val TAG = "FemaleMomentsViewModel"
    }
}
