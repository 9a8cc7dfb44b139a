/*
 * Repository wrapping AddressApi. BaseHttpRepository builds the API from the host provider, OkHttp
 * client and interface class supplied here. The public methods subscribe each request on the io
 * scheduler and reshape the response for callers.
 */
package com.cymerio.address.repository

import com.cymerio.component.address.model.UserAddress
import com.cymerio.framework.json.GsonUtils
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient

class AddressHttpRepository : BaseHttpRepository<AddressApi>() {

    override fun getHostProvider(): IHostProvider = object : IHostProvider() {
        override fun getReleaseHost(): String {
            return "https://www.shop-main.example/api/"
        }

        override fun getTestHost(): String {
            return "https://www.shop-alt.example/api/"
        }
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }

    override fun getApiClass(): Class<AddressApi> {
        return AddressApi::class.java
    }

    /**
     * Always asks for the first page; getPageResult(true) turns hasMore into a Boolean and keeps
     * the cursor, and this default of 30 replaces the API's 100.
     */
    fun getAddressList(pageSize: Int = 30): Observable<PageResult<UserAddress>> {
        return getApi().getAddressList(pageSize = pageSize)
                .map { it.getPageResult(true) }
                .subscribeOn(Schedulers.io())
    }

    fun modifyAddress(userAddress: UserAddress): Observable<Any> {
        // Sends the id as a string plus the whole address as JSON; any successful response is
        // mapped to true, discarding the body.
        return getApi().modifyAddress(
                ModifyParam(userAddress.id.toString(), GsonUtils.toJson(userAddress))
        ).subscribeOn(Schedulers.io())
                .map { true }
    }

    fun insertAddress(address: UserAddress): Observable<Boolean> {
        return getApi().addAddress(address = address)
                .subscribeOn(Schedulers.io())
                .map { true }
    }

    fun deleteAddress(id: Long): Observable<Any> {
        return getApi().deleteAddress(id = id)
                .subscribeOn(Schedulers.io())
                .map { true }
    }
}
