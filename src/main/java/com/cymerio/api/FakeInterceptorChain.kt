/*
 * Walks a list of interceptors on top of a real chain. Calling proceed at an index runs the
 * interceptor at that index with a new chain for the next index. Once the index reaches the end of
 * the list, the request goes to the wrapped chain. Every other chain method passes straight
 * through to the wrapped chain.
 */
package com.cymerio.api

import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class FakeInterceptorChain(
    val interceptors: List<Interceptor>,
    val index: Int,
    val chain: Interceptor.Chain
) : Interceptor.Chain {
    override fun a(): Int {
        return chain.a()
    }

    override fun b(): Int {
        return chain.b()
    }

    override fun connection(): Connection? {
        return chain.connection()
    }

    override fun d(): Int {
        return chain.d()
    }

    override fun request(): Request {
        return chain.request()
    }

    /**
     * For two interceptors, proceed at 0 calls the first with a chain at 1, whose proceed calls
     * the second with a chain at 2, which forwards to the real chain.
     */
    override fun proceed(request: Request): Response {
        if (index >= interceptors.size) {
            return chain.proceed(request)
        } else {
            val next = FakeInterceptorChain(interceptors, index + 1, chain)
            val interceptor = interceptors[index]

            val interceptedResponse = interceptor.intercept(next)
            // A null result, or a response whose body is null, is turned into an exception that
            // names the offending interceptor.
            if (interceptedResponse == null) {
                throw NullPointerException("interceptor " + interceptor + " returned null")
            } else if (interceptedResponse.body() == null) {
                throw IllegalStateException("interceptor " + interceptor + " returned a response with no body")
            }
            return interceptedResponse
        }
    }


}
