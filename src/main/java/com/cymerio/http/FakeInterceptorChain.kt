package com.cymerio.http

import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Runs interceptors from index onward, then delegates to the wrapped chain, which also supplies
 * timeouts and connection.
 */
class FakeInterceptorChain(
    val interceptors: List<Interceptor>,
    private val index: Int,
    val chain: Interceptor.Chain
) : Interceptor.Chain {

    override fun connectTimeoutMillis(): Int {
        return chain.connectTimeoutMillis()
    }

    override fun readTimeoutMillis(): Int {
        return chain.readTimeoutMillis()
    }

    override fun connection(): Connection? {
        return chain.connection()
    }

    override fun writeTimeoutMillis(): Int {
        return chain.writeTimeoutMillis()
    }

    override fun request(): Request {
        return chain.request()
    }

    /**
     * Each step passes a chain at index + 1, so one proceed call advances one interceptor; past
     * the end the real chain proceeds.
     */
    override fun proceed(request: Request): Response {
        if (index >= interceptors.size) {
            return chain.proceed(request)
        }
        val next = FakeInterceptorChain(interceptors, index + 1, chain)
        val interceptor = interceptors[index]
        val interceptedResponse = interceptor.intercept(next)
        if (interceptedResponse == null) {
            throw NullPointerException(
                "interceptor $interceptor returned null"
            )
        }
        // A response without a body fails with IllegalStateException.
        check(!(interceptedResponse.body() == null)) { "interceptor $interceptor returned a response with no body" }
        return interceptedResponse
    }

}
