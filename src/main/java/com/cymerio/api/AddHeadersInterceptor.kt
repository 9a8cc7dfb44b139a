/*
 * Rebuilds every outgoing request, calling the builder's a with "os" and "android", then forwards
 * it and returns the chain's response unchanged.
 */
package com.cymerio.api

import okhttp3.Interceptor
import okhttp3.Response

class AddHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder();
        builder.a("os", "android")
        val response = chain.proceed(builder.build())
        return response;
    }
}
