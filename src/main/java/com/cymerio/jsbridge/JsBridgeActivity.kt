/*
 * Shows a routed web page in a bridge WebView and reflects the page's title, action bar settings
 * and load progress in this screen's bar and progress indicator. All methods in JsMethodManager
 * are registered on the view before mUrl is loaded. The system back key and the bar's back button
 * both step back through web history before closing. Activity results, reload intents and
 * destruction are passed on to the view.
 */
package com.cymerio.jsbridge

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.AppActionBar
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.module.ActionBarUi
import com.cymerio.jsbridge.module.JsMethodManager

@Route(path = "/web/jsbridge")
class JsBridgeActivity : BaseActivity() , INavigatorChangedListener,OnLoadingListener {

    /**
     * Marked for router injection under "url"; initData also reads the intent extra "url" into it,
     * and it stays null if neither supplies a value.
     */
    @JvmField
    @Autowired(name = "url")
    var mUrl : String? = null

    private lateinit var webView : JsBridgeWebView
    private lateinit var loadingBar : ProgressBar

    /**
     * Closes the screen only once the WebView has no history left to go back to.
     */
    private fun goBackOrFinish(){
        if(webView.canGoBack()) webView.goBack() else finish()
    }

    companion object{
        private const val TAG = "JsBridgeActivity"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one without data, goes on empty, so the page's file callback is
        // answered.
        webView.onActivityResult(requestCode, if(resultCode == Activity.RESULT_OK&&data!=null) data else Intent())
    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroyBridge()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the reload action is handled; a missing "delay" extra defaults to 0 ms, so the
        // reload is posted to run as soon as possible.
        if(intent!=null&&intent.action == "com.cymerio.jsbridge.action.RELOAD"){
            val delay = intent.getLongExtra("delay",0)
            webView.postDelayed({
                webView.reload()
            }, delay)
        }
    }

    override fun onProgress(progress: Int) {
        loadingBar.progress = progress
    }

    override fun afterCreate() {
        webView = findViewById(R.id.webView)
        loadingBar = findViewById(R.id.loading_progress)
        webView.setNavigatorChangedListener(this)
        webView.setLoadingListener(this)
        JsMethodManager.methods.forEach {
            // 向webview注册js api
            webView.registerJsMethod(it)
        }
        // Every JS method is registered before this call.
        webView.loadUrl(mUrl)
        KLog.info(TAG, "loadUrl:$mUrl")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_jsbridge_layout
    }

    override fun initActionBar() {
        setActionBar(findViewById<AppActionBar>(R.id.action_bar)?.apply {
            setOnBackListener {
                goBackOrFinish()
            }
        })
    }

    override fun initData() {
        super.initData()
        mUrl = intent.getStringExtra("url")
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun onTitleChanged(title: CharSequence) {
        // webViewTitle由网页title决定
        getAppActionBar()?.setTitle(title)
    }

    /**
     * Comparing with false keeps the bar visible when isVisible is null; hiding the bar also hides
     * the loading bar, and nothing here shows it again.
     */
    override fun onActionBarChanged(actionBarUi: ActionBarUi) {
        // 导航栏改变
        getAppActionBar()?.visibility = if (actionBarUi.isVisible == false) View.GONE else View.VISIBLE
        if(actionBarUi.isVisible == false){
            loadingBar.visibility = View.GONE
        }
        val rightBtn = actionBarUi.rightIcon
        if(rightBtn!=null){
            // A drawable id of 0 falls back to the default navigation icon.
            val drawableId = rightBtn.getDrawableId(this).let {
                if(it==0) R.drawable.icon_web_nav_default else it
            }
            getAppActionBar()?.setRightIcon(drawableId)
            // Tapping runs the button's jsFunction in the page; each change replaces the earlier
            // listener.
            getAppActionBar()?.getRightLayout()?.setOnClickListener {
                evalJs(webView, rightBtn.jsFunction)
            }
        }else{
            getAppActionBar()?.setRightIcon(0)
        }
    }
}
