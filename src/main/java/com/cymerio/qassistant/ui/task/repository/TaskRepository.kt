/*
 * Builds TaskApi calls on the shared HTTP base and reshapes their responses for TaskViewModel. The
 * task fetches unwrap the tlist field of TaskDataResp, while the statistics and tag count calls
 * pass their responses through unchanged. None of them starts a request until subscribed, and
 * threading is left to the subscriber.
 */
package com.cymerio.qassistant.ui.task.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.task.model.RecStatReq
import com.cymerio.qassistant.ui.task.model.RecTagCountRes
import com.cymerio.qassistant.ui.task.model.TaskData

import io.reactivex.Observable

import okhttp3.OkHttpClient

class TaskRepository : BaseHttpRepository<TaskApi>() {

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.provideClient()
    }

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getApiClass(): Class<TaskApi> {
        return TaskApi::class.java
    }

    fun fetchOnceTasks(): Observable<List<TaskData>> {
        return getApi()
            .queryOnceTask()
            .map { it.tlist }
    }

    /**
     * The identity map leaves the RecStatReq response exactly as received.
     */
    fun queryRecStat2(): Observable<RecStatReq> {
        return getApi()
            .queryRecStat()
            .map {
                it
        }
    }

    fun fetchRegularTasks(): Observable<List<TaskData>> {
        return getApi()
            .queryRegularTask()
            .map { it.tlist }
    }

    fun fetchRecTagCount(): Observable<RecTagCountRes> {
        return getApi().recTagCount().map {
            it
        }
    }

}
