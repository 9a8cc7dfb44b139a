/*
 * Helpers that build JavaScript calls and run them on a WebView's UI thread.
 */
@file:JvmName("JsBridgeWebViewKt")

package com.cymerio.jsbridge

import android.os.Build
import android.webkit.WebView

/**
 * Both values go into single-quoted literals, e.g. a response {"a":1} is written as {\"a\":1}.
 */
fun evalJsCallback(webView: WebView, callbackId: String, response: String) {
    val js = String.format(
        "javascript:window.LikeJsBridge.receiveCallback('%s', '%s');",
        escapeJsString(callbackId),
        escapeJsString(response)
    )
    evalJs(webView, js)
}

private fun escapeJsString(value: String): String {
    val sb = StringBuilder(value.length + 16)
    for (c in value) {
        when (c) {
            '\\' -> sb.append("\\\\")
            '\'' -> sb.append("\\'")
            '"' -> sb.append("\\\"")
            '\n' -> sb.append("\\n")
            '\r' -> sb.append("\\r")
            '\t' -> sb.append("\\t")
            '\u2028', '\u2029', '%', '<', '>' -> sb.append(String.format("\\u%04x", c.code))
            else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
        }
    }
    return sb.toString()
}

fun evalJs(webView: WebView, javascript: String) {
    webView.post {
        // evaluateJavascript needs API 19; older versions run the javascript: URL through loadUrl.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(javascript, null)
        } else {
            webView.loadUrl(javascript)
        }
    }
}
