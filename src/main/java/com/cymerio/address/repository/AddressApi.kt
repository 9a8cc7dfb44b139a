/*
 * Retrofit endpoints for the address book, each returning an RxJava Observable; every call sends
 * the login token in the X-Auth-Token header, defaulting to LoginUtil.getToken() evaluated per
 * call.
 */
package com.cymerio.address.repository

import com.cymerio.component.address.model.UserAddress
import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface AddressApi {
    @POST("udb/addaddress")
    fun addAddress(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Body address: UserAddress
    ): Observable<Any>

    @GET("udb/getaddress")
    fun getAddressList(
        @Query("last_id") lastId: Long = 0,
        @Query("page_size") pageSize: Int = 100,
        @Query("type") type: Int = 0,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<UserAddressList>

    @POST("udb/alteraddress")
    fun modifyAddress(
        @Body param: ModifyParam,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<Any>

    @GET("udb/deleteaddress")
    fun deleteAddress(
        @Query("id") id: Long = 0,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<Any>
}
