/*
 * Loads a conversation's group members page by page, plus its member count, from
 * GroupMessageRepository into LiveData. loadMembers drives paging through a cursor that a refresh
 * resets to 0 and each success advances to lastCursor. A refresh also starts loadMemberCount in
 * parallel, so the two results can arrive in either order. Requests run on io and publish on the
 * main thread.
 */
package com.cymerio.qassistant.ui.message.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.ui.message.repository.GroupMember
import com.cymerio.qassistant.ui.message.repository.GroupMessageRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class GroupMembersViewModel : ViewModel() {
    private val repository = GroupMessageRepository()

    private val membersData = MutableLiveData<PageResult<GroupMember>>()
    val members: LiveData<PageResult<GroupMember>> = membersData

    private val memberCountData = MutableLiveData<Int>()
    val memberCount: LiveData<Int> = memberCountData
    private var cursor: Long = 0
    private val disposables = CompositeDisposable()

    fun loadMembers(refresh: Boolean, conversationId: Long) {
        KLog.i("GroupMembersViewModel", "requestMembers")
        repository.requestMembers(conversationId, if (refresh) 0 else cursor).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // The cursor is stored before observers are notified, so an observer that reacts by
            // calling loadMembers(false) already requests the next page.
            cursor = it.lastCursor
            KLog.i("GroupMembersViewModel", "requestMembers")
            membersData.value = it
        }, {
            KLog.e("GroupMembersViewModel", "requestMembers ", it)
            showErrorMsg(it, 2131689907)
            // A null page tells observers the load failed. The cursor is left unchanged, so a
            // later non-refresh call retries the same page.
            membersData.value = null
        }).apply {
            disposables.add(this)
        }
        if (refresh) {
            loadMemberCount(conversationId)
        }
    }

    fun loadMemberCount(conversationId: Long) {
        repository.getGroupMemberCount(conversationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            KLog.i("GroupMembersViewModel", "requestMemberCount")
            memberCountData.value = it
        }, {
            KLog.e("GroupMembersViewModel", "requestMemberCount ", it)
            // On error memberCount is left as it is, keeping any earlier count.
            showErrorMsg(it, 2131689907)
        }).apply {
            disposables.add(this)
        }
    }
}
