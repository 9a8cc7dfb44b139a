package com.cymerio.uploader

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.http.HostOverride
import java.net.URI

open class OssClientProvider(val endpoint: String, private val credentialsProvider: OSSCredentialProvider) {
    /**
     * Builds a new OSSClient on every call; nothing is cached here.
     */
    open fun createClient(bucket: String): OSSClient {
        val conf = buildConfiguration(bucket)
        return OSSClient(RuntimeInfo.getAppContext(), endpointUrl(), credentialsProvider, conf)
    }

    /**
     * The endpoint the client talks to: the host setting (HostOverride) applies to it as to every
     * other host; without a scheme the SDK's own default, http, is assumed for that.
     */
    fun endpointUrl(): String {
        val url = if (endpoint.contains("://")) endpoint else "http://$endpoint"
        val applied = HostOverride.apply(url)
        return if (applied == url) endpoint else applied
    }

    private fun buildConfiguration(bucket: String): ClientConfiguration {
        val conf = ClientConfiguration()
        // Timeouts are in milliseconds: 12 s to connect, 8 s per socket read.
        conf.connectionTimeout = 12 * 1000 // 连接超时
        conf.socketTimeout = 8 * 1000  // socket 超时
        // At most 2 requests run at once and a failed one is retried up to 2 times.
        conf.maxConcurrentRequest = 2 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败重试次数
        if (RuntimeInfo.debug) {
            OSSLog.enableLog()
        }
        // For an IP endpoint (the host setting makes one) the SDK puts no bucket in the path and
        // sends this as the Host header: the bucket's own host, the one the IP stands in for.
        val url = endpointUrl()
        if (url != endpoint) {
            conf.ipWithHeader = "$bucket." + URI(if (endpoint.contains("://")) endpoint else "http://$endpoint").host
        }
        return conf
    }

}
