/*
 * Retrofit endpoints for one-time tasks, regular tasks, recommendation statistics and
 * recommendation tag count, each returning an RxJava Observable. Every call sends the login token
 * as X-Auth-Token; Kotlin evaluates default arguments on each call, so the current token and bound
 * id are read at request time.
 */
package com.cymerio.qassistant.ui.task.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.qassistant.ui.task.model.RecStatReq
import com.cymerio.qassistant.ui.task.model.RecTagCountRes
import com.cymerio.qassistant.ui.task.model.TaskDataResp

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface TaskApi {
    @GET("seller/queryoncetask")
    fun queryOnceTask(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<TaskDataResp>

    @GET("seller/queryregulartask")
    fun queryRegularTask(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("taskdate") taskDate: String = ""
    ): Observable<TaskDataResp>

    /**
     * The id query parameter comes from WxBindUtil.getWxId() unless a caller passes one
     * explicitly.
     */
    @GET("recommend/queryrecstat")
    fun queryRecStat(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("id") id: String = WxBindUtil.getWxId()
    ): Observable<RecStatReq>


    @GET("wx/rectagcount")
    fun recTagCount(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("id") id: String = WxBindUtil.getWxId()
    ): Observable<RecTagCountRes>
}
