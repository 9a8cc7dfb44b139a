/*
 * Supplies temporary STS credentials to the OSS SDK by asking the auth service, sending the
 * logged-in user's token. The SDK calls getFederationToken whenever it needs credentials. That
 * method gets its URL from buildStsUrl, runs a blocking request and checks the two error shapes
 * the JSON reply can carry, raising a ClientException for either one.
 */
package com.cymerio.uploader

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.http.HostOverride
import com.cymerio.http.OkHttpClientProvider

import java.io.File

import okhttp3.Request

import org.json.JSONObject

internal class LaikeAuthCredentialsProvider(private val authBaseUrl: String) :
    OSSFederationCredentialProvider() {

    @Throws(ClientException::class)
    override fun getFederationToken(): OSSFederationToken? {
        val url = buildStsUrl()
        val request = Request.Builder()
            .url(url)
            .header("X-Auth-Token", LoginUtil.getToken())
            .build()
        val client = OkHttpClientProvider.getClient(0)
        // execute() is synchronous; a response without a body is turned into a ClientException.
        val body = client.newCall(request).execute().body()
            ?: throw ClientException("response body null")
        val resp = body.string()
        if (RuntimeInfo.debug) {
            // The response carries the STS credentials, so only the call itself is logged
            KLog.info(TAG, "getFederationToken")
        }
        val jsonObject = JSONObject(resp)
        // A missing errcode counts as 0, so only a present nonzero code fails here, with the whole
        // reply in the message.
        val code = jsonObject.optInt("errcode", 0)
        if (code != 0) {
            throw ClientException("business code error:$resp")
        }
        // getInt and getString throw JSONException when a field is absent, not ClientException.
        val statusCode = jsonObject.getInt("StatusCode")
        if (statusCode != 200) {
            val errMsg = "ErrorCode: ${jsonObject.getString("ErrorCode")}| ErrorMessage: ${jsonObject.getString(
                "ErrorMessage"
            )}"
            throw ClientException(errMsg)
        }
        return OSSFederationToken(
            jsonObject.getString("AccessKeyId"),
            jsonObject.getString("AccessKeySecret"),
            jsonObject.getString("SecurityToken"),
            jsonObject.getString("Expiration")
        )
    }

    private fun buildStsUrl(): String {
        val baseUrl = if (authBaseUrl.endsWith(File.separator)) authBaseUrl.substring(
            0,
            authBaseUrl.length - 1
        ) else authBaseUrl
        return HostOverride.apply("$baseUrl/oss/getsts")
    }

    companion object {
        private const val TAG = "LaikeAuthCredentialsProvider"
    }
}
