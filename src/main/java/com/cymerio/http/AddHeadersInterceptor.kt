/*
 * Adds a fixed set of headers to every outgoing request, then passes the rebuilt request down the
 * chain.
 */
package com.cymerio.http

import okhttp3.Interceptor
import okhttp3.Response

class AddHeadersInterceptor(val headers: Map<String,String>):Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        if (!headers.isEmpty()) {
            // header() replaces any existing value with the same name instead of adding a second
            // one.
            headers.entries.forEach { entry ->
                builder.header(entry.key,entry.value)
            }
        }
        return chain.proceed(builder.build())
    }
}
