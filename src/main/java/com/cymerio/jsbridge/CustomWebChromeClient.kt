/*
 * Chrome client for JsBridgeWebView that logs WebView callbacks and mostly defers to the default
 * handling. It does act in three places: it forwards load progress to an optional
 * OnLoadingListener, pushes received titles back into the web view, and runs a file picker. For
 * the picker, onShowFileChooser stores the page's callback and starts an activity for result.
 * onActivityResult must later be called with that result to answer the page. The stored callback
 * is the only state shared between these two steps, and it is cleared once it has been answered.
 */
package com.cymerio.jsbridge

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.cymerio.framework.context.getActivity
import com.cymerio.framework.log.KLog

class CustomWebChromeClient(val webView: JsBridgeWebView) : WebChromeClient(),OnActivityForResult {

    companion object{
        private const val TAG = "CustomWebChromeClient"
        /**
         * Request code for the picker; onActivityResult ignores every other code.
         */
        private const val FILECHOOSER_RESULTCODE = 1
    }

    private var loadingListener: OnLoadingListener? = null
    /**
     * Pending page callback, set by onShowFileChooser and answered once in onActivityResult.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Starts the picker from the activity behind the web view's context; if no activity is found,
     * nothing is launched.
     */
    fun launchIntentForResult(intent: Intent) {
        val activity = webView.context.getActivity()
        activity?.startActivityForResult(intent, FILECHOOSER_RESULTCODE)
    }

    override fun onCloseWindow(window: WebView) {
        super.onCloseWindow(window)
        KLog.info(TAG, "onCloseWindow ")
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
        KLog.info(TAG, "onGeolocationPermissionsHidePrompt ")
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        KLog.info(TAG, "onGeolocationPermissionsShowPrompt $origin")
    }

    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        KLog.info(TAG, "onJsAlert $url")
        return super.onJsAlert(view, url, message, result)
    }

    override fun onJsConfirm(
        view: WebView,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        KLog.info(TAG, "onJsConfirm $url")
        return super.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(
        view: WebView,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        KLog.info(TAG, "onJsPrompt $url")
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        super.onPermissionRequest(request)
        KLog.info(TAG, "onPermissionRequest ")
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        KLog.info(TAG, "onProgressChanged $newProgress")
        // Progress reaches the listener only after setLoadingListener has been called; until then
        // it is only logged.
        loadingListener?.onProgress(newProgress)
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {
        super.onReceivedIcon(view, icon)
        KLog.info(TAG, "onReceivedIcon")
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
        // Hands the page title to the bridge view so it can pass it on to its own listeners.
        webView.onTitleChanged(title)
        KLog.debug(TAG, "onReceivedTitle $title")
    }

    override fun onReceivedTouchIconUrl(view: WebView, url: String, precomposed: Boolean) {
        super.onReceivedTouchIconUrl(view, url, precomposed)
        KLog.debug(TAG, "onReceivedTouchIconUrl $url")
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // The callback is stored before launching, so the result handler has something to answer.
        mFilePathCallback = filePathCallback
        val i = createFileChooserIntent(fileChooserParams)
        launchIntentForResult(i)
        // Returning true tells WebView this client now owns the callback and will invoke it.
        return true
    }

    private fun createFileChooserIntent(fileChooserParams: FileChooserParams): Intent {
        // From API 21 the page's own accept types and options build the intent. On an older
        // device, such as API 19, only images can be picked.
        val i = if (Build.VERSION.SDK_INT >= 21) {
            fileChooserParams.createIntent()
        } else {
            val tempIntent = Intent(Intent.ACTION_PICK)
            tempIntent.type = "image/*"
            tempIntent
        }
        return i
    }

    override fun onActivityResult(requestCode: Int, data: Intent) {
        // Only request code 1 is handled, so results for other requests leave the pending callback
        // untouched.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            val result = data.data
            // A single picked Uri is wrapped in a one-element array; a null answer tells WebView
            // the choice was cancelled.
            if(result!=null){
                mFilePathCallback?.onReceiveValue(arrayOf(result))
            } else {
                mFilePathCallback?.onReceiveValue(null)
            }
            // Cleared so a later result cannot answer the same page request twice.
            mFilePathCallback = null
        }
    }

    fun setLoadingListener(listener: OnLoadingListener) {
        this.loadingListener = listener
    }
}
