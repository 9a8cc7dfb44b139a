/*
 * Builds one Retrofit API proxy per repository, lazily, from the subclass's host, OkHttp client
 * and interface class, with Gson conversion and RxJava2 call adapters.
 */
package com.cymerio.http

import com.cymerio.framework.json.GsonUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

abstract class BaseHttpRepository<API> {

    private var api: API? = null

    protected abstract fun getHostProvider(): IHostProvider

    protected abstract fun getHttpClient(): OkHttpClient

    protected abstract fun getApiClass(): Class<API>

    protected open fun initRetrofit(url:String){
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(url)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(GsonUtils.getDefaultGson()))
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder.client(getHttpClient())
        api = retrofitBuilder.build().create(getApiClass())
    }

    /**
     * The host is read only on the first call, so later environment changes do not reach an api
     * that is already built. Overrides of initRetrofit must call super, because only it sets the
     * private api; otherwise the !! throws.
     */
    fun getApi():API{
        if (api == null){
            initRetrofit(getHostProvider().getHost())
        }
        return api!!
    }

}
