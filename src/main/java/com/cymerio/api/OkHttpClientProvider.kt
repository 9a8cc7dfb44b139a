/*
 * Builds and caches OkHttpClient instances keyed by an integer type. Each type gets one
 * ComposeInterceptor, created lazily in composerCache. That composer is shared by the plain client
 * from getClient and the composed client from getComposedClient, so interceptors added later
 * through addInterceptor reach both. Every built client forces HTTP/1.1 and passes the composer,
 * an AddHeadersInterceptor and a body-level logger that writes to KLog to the builder's a. Its
 * dispatcher then gets a per-type value from maxRequestsByType.
 */
package com.cymerio.api

import androidx.collection.ArrayMap
import com.cymerio.framework.log.KLog
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.internal.Util
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

object OkHttpClientProvider {

    const val CONNECT_TIMEOUT = 10000L;
    /**
     * Used for the builder's a and b in buildComposedClient; c there still gets CONNECT_TIMEOUT.
     */
    const val CONNECT_TIMEOUT_HIGH = 160000L;

    /**
     * Plain clients per type, filled by getClient on first use or replaced by putClient.
     */
    val clientCache = ArrayMap<Int, OkHttpClient>(4);
    val composerCache = ArrayMap<Int, ComposeInterceptor>(4)
    private val composedClientCache = ArrayMap<Int, OkHttpClient>(4)
    val protocols = Util.immutableList(*arrayOf<Protocol>(Protocol.HTTP_1_1))

    val logger = object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            KLog.d("HTTP", message)
        }

    }

    /**
     * Per-type value passed to the dispatcher's b; a type not listed here, for example 5, gets 2.
     */
    val maxRequestsByType = mapOf(
        0 to 4,
        1 to 3,
        2 to 1
    )

    fun buildClient(type: Int): OkHttpClient {
        return getOkHttpBuilder2(type)
            .build()
    }

    /**
     * The composer is registered before the client is looked up, so addInterceptor works for this
     * type from the first call on.
     */
    fun getClient(type: Int = 0): OkHttpClient {
        var interceptor: ComposeInterceptor? = composerCache.get(type)
        if (interceptor == null) {
            interceptor = ComposeInterceptor()
            composerCache.put(type, interceptor)
        }
        var client: OkHttpClient? = clientCache.get(type)
        if (client == null) {
            client = buildClient(type)
            client!!.dispatcher().b(maxRequestsByType.get(type) ?: 2)
            clientCache.put(type, client)
        }
        return client
    }

    fun getComposedClient(type: Int = 0): OkHttpClient {
        var interceptor: ComposeInterceptor? = composerCache.get(type)
        if (interceptor == null) {
            interceptor = ComposeInterceptor()
            composerCache.put(type, interceptor)
        }
        // Composed clients are kept apart from the plain clients that getClient caches.
        var client: OkHttpClient? = composedClientCache.get(type)
        if (client == null) {
            // The composed client reuses the same ComposeInterceptor as the plain client of this
            // type, but it is cached separately and has its own dispatcher setting.
            client = buildComposedClient(composerCache.get(type)!!)
            client!!.dispatcher().b(maxRequestsByType.get(type) ?: 2)
            composedClientCache.put(type, client)
        }
        return client
    }

    /**
     * Returns a new builder on each call and caches nothing, so callers can change it before
     * building. The type's composer is still created if it is missing.
     */
    fun getOkHttpBuilder2(type: Int): OkHttpClient.Builder {
        var interceptor: ComposeInterceptor? = composerCache.get(type)
        if (interceptor == null) {
            interceptor = ComposeInterceptor()
            composerCache.put(type, interceptor)
        }
        val builder = OkHttpClient.Builder()
        builder.a(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        builder.b(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        builder.c(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        builder.protocols(protocols)
        builder.a(composerCache.get(type)!!)
        builder.a(AddHeadersInterceptor())
        val httpInterceptor = HttpLoggingInterceptor(logger)
        httpInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.a(httpInterceptor)
        return builder
    }

    /**
     * Takes the composer directly and caches nothing; getComposedClient handles the caching and
     * the dispatcher setting.
     */
    fun buildComposedClient(interceptor: ComposeInterceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.a(CONNECT_TIMEOUT_HIGH, TimeUnit.MILLISECONDS)
        builder.b(CONNECT_TIMEOUT_HIGH, TimeUnit.MILLISECONDS)
        builder.c(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        builder.protocols(protocols)
        builder.a(interceptor)
        builder.a(AddHeadersInterceptor())
        val httpInterceptor = HttpLoggingInterceptor(logger)
        httpInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        builder.a(httpInterceptor)
        return builder.build()
    }

    /**
     * Stores a client built by the caller as it is, without applying maxRequestsByType. The
     * composer is still registered, so addInterceptor for this type is not ignored.
     */
    fun putClient(type: Int, client: OkHttpClient) {
        var interceptor = composerCache.get(type)
        if (interceptor == null) {
            interceptor = ComposeInterceptor()
            composerCache.put(type, interceptor)
        }
        clientCache.put(type, client)
    }

    fun addInterceptor(type: Int, interceptor: Interceptor) {
        // Does nothing if no composer exists yet for type, that is, before getClient,
        // getComposedClient, getOkHttpBuilder2 or putClient has been called for it.
        composerCache.get(type)?.addInterceptor(interceptor)
    }
}
