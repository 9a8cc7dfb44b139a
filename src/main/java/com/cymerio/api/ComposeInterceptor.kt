/*
 * Bundles a mutable list of interceptors into one interceptor; each intercept runs the list in
 * order through a FakeInterceptorChain starting at index 0, and the real chain continues after the
 * last one.
 */
package com.cymerio.api

import okhttp3.Interceptor
import okhttp3.Response

class ComposeInterceptor(val interceptors: MutableList<Interceptor> = mutableListOf()) :
    Interceptor {


    fun addInterceptor(interceptor: Interceptor) {
        // The list is read on every intercept call, so an interceptor added here also applies to
        // requests made later by clients already built with this composer.
        interceptors.add(interceptor)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return FakeInterceptorChain(interceptors, 0, chain).proceed(chain.request())
    }

}
