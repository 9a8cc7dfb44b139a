/*
 * Holds the state for choosing send targets: the users picked in another screen and their summary
 * text, a single user and tag returned from a picker dialog, the list of tag groups, and pages of
 * users for one tag. loadMyTags fetches the tag groups and, as a side effect, caches the
 * recommended tag's users in tagPair. loadUsersByTag then serves that tag from the cache and
 * fetches other tags page by page, remembering the last shown tag in pageTag. Every request is
 * added to one CompositeDisposable that is cleared with the ViewModel.
 */
package com.cymerio.seeding.ui.sendassitant.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult2
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.ui.sendassitant.repository.SelectUsersRepository
import com.cymerio.seeding.ui.time.formatDateTime
import com.cymerio.seeding.utils.getUserTitle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class UsersViewModel : ViewModel() {
    private val repository = SelectUsersRepository()
    private val disposables = CompositeDisposable()
    private val usersLive = MutableLiveData<List<TagUsers>>()

    private val tagGroups = MutableLiveData<List<TagGroup>>()
    val tagGroupsData: LiveData<List<TagGroup>> = tagGroups
    /**
     * Name and users of the recommended tag from the last loadMyTags; null until a non-empty
     * recommendation arrives.
     */
    private var tagPair: Pair<String?, List<TagUsers>>? = null

    private val usersSummary = MutableLiveData<String>()
    val usersSummaryData: LiveData<String> = usersSummary

    private val selectedUser = MutableLiveData<TagUsers>()
    val selectedUserData = selectedUser
    private val selectedTag = MutableLiveData<TagGroup>()
    val selectedTagData = selectedTag

    /**
     * Empty until a page has loaded; loadUsersByTag passes this as the paging cursor when it loads
     * the same tag again, so the next fetch continues from that tag's last page.
     */
    val cursor: String
        get() = usersPage.value?.lastCursor.orEmpty()

    /**
     * Tag whose page usersPage holds; it is set only when a page is shown, so a failed request
     * keeps the previous tag and cursor.
     */
    var pageTag: String? = null
        private set

    private val usersPage = MutableLiveData<PageResult2<TagUsers>?>()
    val usersPageData: LiveData<PageResult2<TagUsers>?> = usersPage

    /**
     * Users cached for the recommended tag, or an empty list before any recommendation has
     * arrived.
     */
    val currentUsers: List<TagUsers>
        get() = tagPair?.second ?: emptyList()


    /**
     * Copy of the users returned by the selection screen, empty when none were returned.
     */
    val users: List<TagUsers>
        get() = usersLive.value?.toList().orEmpty()

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests so their callbacks no longer write to this ViewModel's
        // LiveData.
        disposables.clear()
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        KLog.info("UsersViewModel", "onActivityResult requestCode = ${requestCode} and resultCode = ${resultCode}")
        //选择完成的用户
        if (Activity.RESULT_OK == resultCode && data != null) {
            when (requestCode) {
                //用户选择
                10 -> {
                    // Set synchronously because the next line reads usersLive.value back to build
                    // the summary; a missing extra leaves the value null and the summary an empty
                    // string.
                    usersLive.value = data.getParcelableArrayListExtra("result")
                    usersSummary.postValue(usersLive.value?.toList()?.getUserTitle() ?: "")
                }
                //单选弹窗回传的用户和标签
                20 -> {
                    // User and tag are posted independently, so a result carrying only one of them
                    // updates only that LiveData.
                    val selectedUser = data.getParcelableExtra<TagUsers>("user")
                    if (selectedUser != null) {
                        this.selectedUser.postValue(selectedUser)
                    }
                    val selectedTag = data.getParcelableExtra<TagGroup>("tag")
                    if (selectedTag != null) {
                        this.selectedTag.postValue(selectedTag)
                    }
                }
            }
        }
    }


    fun loadMyTags(wxId: String, spuIds: List<Int>, photoCreateTime: Long) {
        val photoTime = formatDateTime(photoCreateTime)
        // zip emits once both requests have emitted, giving the recommended group (if any) ahead
        // of the user's own groups; an error from either request goes to the error handler and
        // leaves tagGroups unchanged.
        val disposable = Observable.zip(
            repository.reqRecommendList(wxId, spuIds, photoTime)
                .map {
                    if (it != TagGroup.EMPTY) {
                        //缓存推荐标签的用户，按该标签查询时直接使用
                        tagPair = it.tagName to it.users
                        listOf(it)
                    } else emptyList()
                },
            repository.getMyTags(wxId),
            BiFunction { list1: List<TagGroup>, list2: List<TagGroup> ->
                ArrayList<TagGroup>().apply {
                    addAll(list1)
                    addAll(list2)
                }
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { tagGroups.value = it; KLog.info("UsersViewModel", "getMyTags") },
                {
                    KLog.error("UsersViewModel", "getMyTags", it)
                    it.showErrorMsg(R.string.server_data_error)
                }
            )
        disposables.add(disposable)
    }

    fun loadUsersByTag(tagName: String) {
        // The recommended tag is answered from the cache without a request, as one page with an
        // empty cursor.
        if (tagPair?.first == tagName) {
            pageTag = tagName
            usersPage.value = PageResult2(false, String.empty(), tagPair!!.second)
        } else {
            // Example: after a page of tag B ends at cursor c1, loading B again asks for the page
            // after c1, while loading C, or loading B right after the cached tag, starts from an
            // empty cursor.
            val tagCursor = if (pageTag == tagName) cursor else String.empty()
            val disposable = repository.getUsersByTag(WxBindUtil.getWxId(), tagName, tagCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        pageTag = tagName
                        // Replaces the previous page; usersPage holds only the latest one.
                        usersPage.value = it
                        KLog.info("UsersViewModel", "getUsersByTag")
                    },
                    {
                        KLog.error("UsersViewModel", "getUsersByTag", it)
                        it.showErrorMsg(R.string.server_data_error)
                    }
                )
            disposables.add(disposable)
        }
    }

}
