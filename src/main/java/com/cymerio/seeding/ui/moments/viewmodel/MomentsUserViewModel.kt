/*
 * Loads the recipients of a moment, caches them per moment id, and sends edited recipient lists to
 * the server. getMomentsTags must succeed for a moment first, because deleteMomentsUsers and
 * addMomentsUsers return early when the cache has no entry. Both edits build a new list, send its
 * ids, labels and titles through ArticleRepository, and update the cache and LiveData only after
 * the server reports success. idsLive then carries the new titles, or null on any failure.
 */
package com.cymerio.seeding.ui.moments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.repository.Moments2UserResponse
import com.cymerio.seeding.ui.moments.repository.MomentsRepository
import com.cymerio.seeding.ui.moments.repository.MomentsToLabel
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository
import com.cymerio.seeding.utils.getUserLabel
import com.cymerio.seeding.utils.getUserTitle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MomentsUserViewModel : ViewModel() {

    private val momentsRepository = MomentsRepository()
    private val articleRepository = ArticleRepository()
    private val disposables = CompositeDisposable()

    private val tagGroupsData = MutableLiveData<List<TagGroup>>()
    val tagGroupsLive: LiveData<List<TagGroup>> = tagGroupsData

    private val countData = MutableLiveData<Int>()
    val countLive: LiveData<Int> = countData

    private val idsData = MutableLiveData<String>()
    val idsLive: LiveData<String> = idsData

    private val usersData = MutableLiveData<List<TagUsers>>()
    val usersLive: LiveData<List<TagUsers>> = usersData

    private val checkedData = MutableLiveData<Boolean>()
    val checkedLive: LiveData<Boolean> = checkedData

    /**
     * The cache is keyed by moment id and holds the last successfully loaded or saved
     * MomentsToLabel.
     */
    private val momentLabels = mutableMapOf<String, MomentsToLabel>()
    /**
     * 加载发送对象信息
     */
    fun getMomentsTags(momentsId: String) {
        // A cached entry is shown at once, and the request still runs, so observers can receive
        // two updates: the cached one first, then the fresh one.
        if (momentLabels[momentsId] != null) {
            tagGroupsData.postValue(momentLabels[momentsId]!!.tagGroups)
            countData.postValue(momentLabels[momentsId]!!.source.size)
        }
        momentsRepository.getSend2Users2(momentsId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty source is cached too, so recipients can be added to a moment that has none.
                KLog.i("MomentsUserViewModel", "getMomentsTags ${it.source.firstOrNull()?.name}")
                // The server response replaces any cached entry, including one written by an
                // earlier edit.
                momentLabels[momentsId] = it
                tagGroupsData.value = it.tagGroups
                countData.value = it.source.size
            }, {
                KLog.e("MomentsUserViewModel", "getMomentsTags", it)
            })
            .apply { disposables.add(this) }

    }

    override fun onCleared() {
        super.onCleared()
        // clear cancels pending requests but, unlike dispose, leaves the composite usable.
        disposables.clear()
    }

    /**
     * Null until getMomentsTags has succeeded for this id.
     */
    fun getMomentsUsers(momentsId: String) = momentLabels[momentsId]?.source

    /**
     * 删除某些用户
     */
    fun deleteMomentsUsers(momentsId: String, delUsers: List<TagUsers>) {
        val data = momentLabels[momentsId]
        if (data == null) {
            KLog.w("MomentsUserViewModel", "deleteMomentsUsers data null")
            return
        }
        // Works on a copy; the cached source takes the new list once the server has stored it.
        val newUsers = data.source.toMutableList()
        // removeAll drops every occurrence equal to a deleted user; users not in the source are
        // ignored.
        newUsers.removeAll(delUsers)
        val jsons = newUsers.getUserTitle()
        articleRepository.updateMomentsUser(
            momentsId, Moments2UserResponse(
                newUsers.joinToString(";") { it.id },
                newUsers.getUserLabel(), jsons
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("MomentsUserViewModel", "deleteMomentsUsers $it")
                if (it.isSuccess()) {
                    // Only source is replaced, and tagGroups stay as they were loaded.
                    momentLabels[momentsId] = data.copy(source = newUsers)
                    idsData.postValue(jsons)
                    // checkedLive turning true tells observers that a deletion was stored.
                    checkedData.value = true
                    countData.value = newUsers.size
                } else {
                    // A response without success posts null to idsLive, the same as a thrown
                    // error, but shows no message.
                    idsData.postValue(null)
                }
            }, {
                KLog.e("MomentsUserViewModel", "deleteMomentsUsers", it)
                it.showErrorMsg(R.string.server_data_error)
                idsData.postValue(null)
            })
            .apply {
                disposables.add(this)
            }

    }

    /**
     * 添加用户
     */
    fun addMomentsUsers(momentsId: String, addUsers: List<TagUsers>) {
        val data = momentLabels[momentsId]
        if (data == null) {
            KLog.w("MomentsUserViewModel", "addMomentsUsers data null")
            return
        }
        val newUsers = data.source.toMutableList()
        // Existing users keep their order and new ones are appended once; e.g. source [u1,u2] plus
        // [u2,u3] gives [u1,u2,u3].
        addUsers.forEach {
            if (!newUsers.contains(it)) newUsers.add(it)
        }
        val jsons = newUsers.getUserTitle()
        articleRepository.updateMomentsUser(
            momentsId, Moments2UserResponse(
                newUsers.joinToString(";") { it.id },
                newUsers.getUserLabel(), jsons
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i("MomentsUserViewModel", "addMomentsUsers $it")
                if (it.isSuccess()) {
                    momentLabels[momentsId] = data.copy(source = newUsers)
                    idsData.postValue(jsons)
                    // usersLive gets the requested list, including users that were already
                    // recipients.
                    usersData.value = addUsers
                    countData.value = newUsers.size
                } else {
                    idsData.postValue(null)
                }
            }, {
                KLog.e("MomentsUserViewModel", "addMomentsUsers", it)
                idsData.postValue(null)
                it.showErrorMsg(R.string.server_data_error)
            })
            .apply {
                disposables.add(this)
            }
    }
}
