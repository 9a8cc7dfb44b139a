/*
 * Runs one topic search at a time: each searchTopics call disposes the previous search before
 * starting, and stores the keyword and cursor that decide which page comes next. Answers set the
 * page LiveData on the main thread, or null on failure. Topic creation runs in its own
 * CompositeDisposable, sets true only on a true answer, and shows an error message when the
 * request fails.
 */
package com.cymerio.seeding.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.model.TopicModel
import com.cymerio.seeding.ui.repository.SeedingRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Topic search (paged by cursor, a new keyword starts at the first page) and topic creation.
 */
class SeedingTopicViewModel : ViewModel() {
    private val repository = SeedingRepository()
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so a new search cancels only the old search, never a pending
     * topic creation.
     */
    private var search: Disposable? = null
    private var keyword = ""
    /**
     * Cursor of the next page for keyword; 0 is the first page.
     */
    private var lastCursor = 0L

    private val topicPageData = MutableLiveData<PageResult<TopicModel>?>()
    val topicPageResultLiveData: LiveData<PageResult<TopicModel>?> = topicPageData
    private val createTopicData = MutableLiveData<Boolean>()
    val createTopicSuccessLiveData: LiveData<Boolean> = createTopicData

    override fun onCleared() {
        super.onCleared()
        search?.dispose()
        // clear() disposes every topic creation still pending.
        disposables.clear()
    }

    /**
     * The same keyword again loads the next page. withCreate asks for the create row: the adapter
     * adds it from its keyword on a first page.
     */
    fun searchTopics(key: String, withCreate: Boolean = false) {
        // Example: searching "a" twice sends 0, then the first answer's lastCursor; switching to
        // "b" sends 0 again.
        if (key != keyword) lastCursor = 0L
        keyword = key
        // Disposing first means an answer to an older call cannot arrive after this one starts.
        search?.dispose()
        search = repository.requestTopicList(key, lastCursor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An answer is applied only while its key is still the current keyword.
                if (key != keyword) return@subscribe
                lastCursor = it.lastCursor
                topicPageData.value = it
            }, {
                KLog.error(TAG, "searchTopics withCreate=$withCreate", it)
                // On failure the cursor is kept, so the same call repeats the same page.
                topicPageData.value = null
            })
    }

    fun createTopic(topic: String) {
        disposables.add(repository.createTopic2(topic)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A false answer changes nothing and shows no message; only true is set.
                if (it) createTopicData.value = true
            }, {
                KLog.error(TAG, "createTopic", it)
                it.showErrorMsg(R.string.server_data_error)
            }))
    }

    companion object {
        private const val TAG = "SeedingTopicViewModel"
    }
}
