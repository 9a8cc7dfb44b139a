/*
 * Pages through the messages of either a group or an agent into one messages LiveData, and loads
 * the group member count alongside. Both loaders read and write the same cursor, so a non-refresh
 * call continues from whichever loader last succeeded, while refresh=true starts from 0. Calls run
 * on io and set LiveData on the main thread, and each Disposable is added to disposables. A failed
 * page shows the error and sets messages to null.
 */
package com.cymerio.qassistant.ui.message.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.ui.message.model.GroupMessage
import com.cymerio.qassistant.ui.message.repository.GroupMessageRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class GroupMessageViewModel : ViewModel() {
    private val repository = GroupMessageRepository()
    private val messagesData = MutableLiveData<PageResult<GroupMessage>>()
    private var cursor: Long = 0
    val messages: LiveData<PageResult<GroupMessage>> = messagesData
    /**
     * The group's member count, loaded with every first page of group messages.
     */
    private val countData = MutableLiveData<Int>()
    val count: LiveData<Int> = countData
    private val disposables = CompositeDisposable()

    fun loadGroupMsgPage(refresh: Boolean, groupId: Long) {
        KLog.i("GroupMessageViewModel", "requestGroupMsgPage")
        // The count request starts before the page request and runs in parallel with it. It is
        // made only when refreshing the group path.
        if (refresh) loadMemberCount(groupId)
        repository.requestGroupMsgPage(groupId, if (refresh) 0 else cursor).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            KLog.i("GroupMessageViewModel", "requestGroupMsgPage")
            messagesData.value = it
            cursor = it.lastCursor
        }, {
            KLog.e("GroupMessageViewModel", "requestGroupMsgPage ", it)
            showErrorMsg(it, 2131689907)
            messagesData.value = null
        }).apply {
            disposables.add(this)
        }
    }

    /**
     * Count failures are only logged: no message is shown, and count keeps its previous value.
     */
    private fun loadMemberCount(groupId: Long) {
        repository.getGroupMemberCount(groupId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            countData.value = it
        }, {
            KLog.e("GroupMessageViewModel", "getGroupMemberCount ", it)
        }).apply {
            disposables.add(this)
        }
    }

    /**
     * Does not request the member count, so count stays at whatever the group path last loaded.
     */
    fun loadAgentMsgPage(refresh: Boolean, id: Long) {
        KLog.i("GroupMessageViewModel", "requestAgentMsgPage")
        repository.requestAgentMsgPage(id, if (refresh) 0 else cursor).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            KLog.i("GroupMessageViewModel", "requestAgentMsgPage $it")
            messagesData.value = it
            cursor = it.lastCursor
        }, {
            KLog.e("GroupMessageViewModel", "requestAgentMsgPage ", it)
            showErrorMsg(it, 2131689907)
            messagesData.value = null
        }).apply {
            disposables.add(this)
        }
    }
}
