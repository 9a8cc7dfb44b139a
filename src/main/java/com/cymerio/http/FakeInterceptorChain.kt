/*
 * Chains an ordered list of interceptors inside a single slot of OkHttp's interceptor chain.
 * ComposeInterceptor starts it at index 0. Each proceed call builds the next chain at index + 1
 * and hands it to the interceptor at the current index. Once the list is exhausted, the request
 * goes to the wrapped real chain, which also answers every timeout and connection query.
 */
package com.cymerio.http

import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Runs interceptors from index onward, then delegates to the wrapped chain, which also supplies
 * timeouts and connection. Each step sees the request that the step before it proceeded with.
 */
class FakeInterceptorChain(
    val interceptors: List<Interceptor>,
    private val index: Int,
    val chain: Interceptor.Chain,
    private val request: Request = chain.request()
) : Interceptor.Chain {

    override fun call(): Call {
        return chain.call()
    }

    /**
     * Keeps the index and current request but swaps in the adjusted real chain, so the new timeout
     * applies when the list ends and the real chain proceeds.
     */
    override fun withConnectTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain {
        return FakeInterceptorChain(interceptors, index, chain.withConnectTimeout(timeout, unit), request)
    }

    override fun withReadTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain {
        return FakeInterceptorChain(interceptors, index, chain.withReadTimeout(timeout, unit), request)
    }

    override fun withWriteTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain {
        return FakeInterceptorChain(interceptors, index, chain.withWriteTimeout(timeout, unit), request)
    }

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
        return request
    }

    override fun proceed(request: Request): Response {
        // With two interceptors, index 0 runs the first with a chain at 1, which runs the second
        // with a chain at 2; that index is past the end, so the request goes to the real chain. An
        // empty list passes straight through.
        if (index >= interceptors.size) {
            return chain.proceed(request)
        }
        val next = FakeInterceptorChain(interceptors, index + 1, chain, request)
        val interceptor = interceptors[index]
        val interceptedResponse = interceptor.intercept(next)
        if (interceptedResponse == null) {
            throw NullPointerException(
                "interceptor $interceptor returned null"
            )
        }
        // A response without a body fails here with IllegalStateException instead of being
        // returned.
        check(!(interceptedResponse.body() == null)) { "interceptor $interceptor returned a response with no body" }
        return interceptedResponse
    }

}
