/*
 * Caches OkHttp clients per client type in two families: plain clients with 10 second timeouts,
 * and composed clients with longer connect and read timeouts. Each type gets one
 * ComposeInterceptor, created on first use by any getter, the builder or setClient. It is
 * installed ahead of a body-level logging interceptor, so extra interceptors can be added per type
 * after a client exists. Dispatcher concurrency is capped per type. The many no-argument aliases
 * all return the type 0 plain client.
 */
package com.cymerio.http

import android.util.ArrayMap
import com.cymerio.framework.log.KLog
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.internal.Util
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

object OkHttpClientProvider {

    val instance: OkHttpClientProvider
        get() = this

    /**
     * Clients and interceptors are keyed by client type; entries are created on first request and
     * this object never removes them.
     */
    private val clients = ArrayMap<Int,OkHttpClient>(4)
    private val composeInterceptors = ArrayMap<Int,ComposeInterceptor>(4)
    private val composedClients = ArrayMap<Int,OkHttpClient>(4)

    /**
     * Per-type cap on concurrent dispatcher requests: type 0 allows 4, type 1 allows 3 and type 2
     * allows 1. Any other type falls back to 2 in the getters.
     */
    private val maxRequests = mapOf(
        0 to 4,
        1 to 3,
        2 to 1
    )

    /**
     * Every client built here is limited to HTTP/1.1.
     */
    private val protocols = Util.immutableList(Protocol.HTTP_1_1)

    private val logger = HttpLoggingInterceptor.Logger { message ->
        KLog.debug("HTTP",message)
    }

    private fun createClient(@Constants.ClientType clientType:Int):OkHttpClient{
        return getClientBuilder(clientType).build()
    }

    /**
     * Creates the plain client on the first request for a type and reuses it afterwards. The
     * dispatcher cap is applied only when this getter builds the client, so a client installed
     * through setClient keeps its own limit.
     */
    fun getClient(@Constants.ClientType clientType:Int = 0):OkHttpClient{
        if (composeInterceptors[clientType] == null){
            composeInterceptors[clientType] = ComposeInterceptor()
        }
        var client = clients[clientType]
        if(client == null){
            client = createClient(clientType)
            client.dispatcher().maxRequests = maxRequests[clientType] ?: 2
            clients[clientType] = client
        }
        return client
    }

    fun createClient(): OkHttpClient = getClient()

    fun getOkHttpClient(): OkHttpClient = getClient()

    fun provideClient(): OkHttpClient = getClient()

    fun createOkHttpClient(): OkHttpClient = getClient()

    fun newClient(): OkHttpClient = getClient()

    fun diff(): OkHttpClient = getClient()

    fun buildClient(): OkHttpClient = getClient()

    fun get(): OkHttpClient = getClient()

    fun getSharedClient(): OkHttpClient = getClient()

    /**
     * Composed clients are cached apart from plain ones, so one type yields two distinct clients
     * that share one ComposeInterceptor.
     */
    fun getComposedClient(@Constants.ClientType clientType:Int = 0):OkHttpClient{
        if (composeInterceptors[clientType] == null){
            composeInterceptors[clientType] = ComposeInterceptor()
        }
        var client = composedClients[clientType]
        if(client == null){
            client = createComposedClient(composeInterceptors[clientType]!!)
            client.dispatcher().maxRequests = maxRequests[clientType] ?: 2
            composedClients[clientType] = client
        }
        return client
    }

    /**
     * Returns a fresh builder on each call, so callers can add settings before building. The
     * ComposeInterceptor is added before logging, so the logged request already carries its
     * changes.
     */
    fun getClientBuilder(@Constants.ClientType clientType:Int):OkHttpClient.Builder{
        if (composeInterceptors[clientType] == null){
            composeInterceptors[clientType] = ComposeInterceptor()
        }

        val commonTimeOut = 10000L

        val builder = OkHttpClient.Builder()
            .connectTimeout(commonTimeOut,TimeUnit.MILLISECONDS)
            .readTimeout(commonTimeOut,TimeUnit.MILLISECONDS)
            .writeTimeout(commonTimeOut,TimeUnit.MILLISECONDS)
            .protocols(protocols)

        builder.addInterceptor(composeInterceptors[clientType]!!)

        val httpLoggingInterceptor = HttpLoggingInterceptor(logger)
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(httpLoggingInterceptor)

        return builder
    }

    private fun createComposedClient(interceptor: ComposeInterceptor):OkHttpClient{
        val commonTimeOut = 10000L
        // Connect and read timeouts are 16 times the base, 160000 ms, while the write timeout
        // stays at 10000 ms.
        val builder = OkHttpClient.Builder()
            .connectTimeout(commonTimeOut * (16),TimeUnit.MILLISECONDS)
            .readTimeout(commonTimeOut * (16),TimeUnit.MILLISECONDS)
            .writeTimeout(commonTimeOut,TimeUnit.MILLISECONDS)
            .protocols(protocols)

        builder.addInterceptor(interceptor)

        val httpLoggingInterceptor = HttpLoggingInterceptor(logger)
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(httpLoggingInterceptor)

        return builder.build()
    }

    /**
     * Replaces the cached plain client for a type. The supplied client is used as it is; no
     * ComposeInterceptor or dispatcher cap is added here.
     */
    fun setClient(@Constants.ClientType clientType:Int,client:OkHttpClient){
        if (composeInterceptors[clientType] == null){
            composeInterceptors[clientType] = ComposeInterceptor()
        }
        clients[clientType] = client
    }

    /**
     * Ignored without error when no getter, builder or setClient has yet created the type's
     * ComposeInterceptor. Otherwise it reaches every client built with that interceptor, including
     * clients already built.
     */
    fun addInterceptor(@Constants.ClientType clientType: Int,interceptor:Interceptor){
        composeInterceptors[clientType]?.let {
            it.addInterceptor(interceptor)
        }
    }
}
