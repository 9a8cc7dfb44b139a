/*
 * Acts as one OkHttp interceptor that runs a growable list of inner interceptors in order through
 * FakeInterceptorChain.
 */
package com.cymerio.http

import okhttp3.Interceptor
import okhttp3.Response

class ComposeInterceptor(val interceptors: MutableList<Interceptor> = mutableListOf()):Interceptor {

    fun addInterceptor(interceptor:Interceptor){
        interceptors.add(interceptor)
    }

    /**
     * The list is read on each call, so interceptors added later apply to later requests.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val faceChain = FakeInterceptorChain(interceptors, 0, chain)
        return faceChain.proceed(chain.request())
    }
}
