package com.cymerio.achitecture

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.network.NetworkChangeReceiver
import com.cymerio.network.OnNetworkChangeCallback
import com.cymerio.ui.R
import com.cymerio.ui.dialog.ProgressDialog

/**
 * The base of the app's screens. onCreate injects the routed extras, applies the bar flags, sets
 * the layout and then runs the hooks in this order: initData, findViews, initViews, initActionBar,
 * afterCreate. It also owns the queue that shows this screen's dialogs one at a time, the
 * progress dialog, the error page and, when asked for, the network callbacks.
 */
open class BaseActivity : AppCompatActivity(), OnNetworkChangeCallback {

    private var dialogOrderManager: DialogOrderManager? = null
    private var progressDialog: ProgressDialog? = null
    private var errorView: View? = null
    private var networkReceiver: NetworkChangeReceiver? = null

    /**
     * The title bar found under the id action_bar by initActionBar, or the one a subclass set.
     */
    var appActionBar: AppActionBar? = null
        /**
         * On the JVM the getter gets another name, so it does not clash with getAppActionBar()
         * declared below.
         */
        @JvmName("actionBarView") get

    fun getAppActionBar(): AppActionBar? = appActionBar

    fun setActionBar(actionBar: AppActionBar?) {
        appActionBar = actionBar
    }

    fun getDialogOrderManager(): DialogOrderManager {
        // Created on first use and kept for the screen's life. onDestroy forwards only to a queue
        // that was actually created.
        return dialogOrderManager ?: DialogOrderManager(supportFragmentManager).also { dialogOrderManager = it }
    }

    /**
     * The layout set as content; 0 means the subclass sets its content itself.
     */
    open fun getLayoutId(): Int = 0

    /**
     * Bits of FLAG_LIGHT_STATUS_BAR and FLAG_STATUS_BAR_COLOR applied when the screen opens.
     */
    open fun getDefaultBarFlags(): Int = 0

    /**
     * The bar flags the screen opens with; by default getDefaultBarFlags().
     */
    open fun getPageFlags(): Int = getDefaultBarFlags()

    /**
     * The colour resource painted on the status bar under FLAG_STATUS_BAR_COLOR; 0 keeps the
     * theme's colour.
     */
    open fun getStatusBarColor(): Int = 0

    open fun initData() {}

    open fun findViews() {}

    open fun initViews() {}

    /**
     * Takes the AppActionBar with the id action_bar from the layout, if there is one; its back
     * icon finishes the screen.
     */
    open fun initActionBar() {
        // A view with this id that is not an AppActionBar is ignored, and appActionBar keeps its
        // old value.
        findViewById<View>(R.id.action_bar)?.let { bar ->
            if (bar is AppActionBar) {
                appActionBar = bar.apply { setOnBackListener(View.OnClickListener { finish() }) }
            }
        }
    }

    /**
     * A screen that sets its content itself (getLayoutId() 0) gets its bar once that content is set.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        // Only screens without a layout id take this path. Screens with one get their bar from
        // onCreate.
        if (getLayoutId() == 0) initActionBar()
    }

    open fun afterCreate() {}

    /**
     * Called when the user taps the error page; it removes the page, subclasses then load again.
     */
    open fun onErrorRetry() {
        (errorView?.parent as ViewGroup?)?.removeView(errorView)
    }

    open fun onLogout() {}

    /**
     * True registers a NetworkChangeReceiver for this screen's onNetwork* callbacks.
     */
    open fun shouldListenNetwork(): Boolean = false

    override fun onNetworkConnected() {}

    override fun onNetworkRestored() {}

    override fun onNetworkLost() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Routed extras are injected before anything else, so every hook below sees them.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setupImmersionBar(getPageFlags())
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        // initData runs before findViews, so fields that findViews fills are not set yet.
        initData()
        findViews()
        initViews()
        initActionBar()
        afterCreate()
        // Registered only after every hook has run. onDestroy unregisters it.
        if (shouldListenNetwork()) {
            networkReceiver = NetworkChangeReceiver().also { it.register(this, this) }
        }
    }

    /**
     * Applies bar flags: FLAG_STATUS_BAR_COLOR paints the status bar with getStatusBarColor(),
     * FLAG_LIGHT_STATUS_BAR draws dark status bar icons.
     */
    fun setupImmersionBar(flags: Int) {
        // Without a window there is nothing to style, and the call does nothing.
        val window = window ?: return
        // Both the flag and a non-zero colour are needed. Otherwise the theme's colour stays.
        if (flags and FLAG_STATUS_BAR_COLOR != 0 && getStatusBarColor() != 0) {
            window.statusBarColor = ContextCompat.getColor(this, getStatusBarColor())
        }
        val decor = window.decorView
        // Only the light status bar bit is set or cleared. Every other systemUiVisibility bit is
        // kept.
        decor.systemUiVisibility = if (flags and FLAG_LIGHT_STATUS_BAR != 0) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun showProgressDialog() {
        showProgressDialog(getString(R.string.common_loading_txt))
    }

    fun showProgressDialog(@StringRes msgId: Int) {
        showProgressDialog(getString(msgId))
    }

    /**
     * Created once and reused; the message is updated on every call.
     */
    fun showProgressDialog(msg: String) {
        // A finishing screen shows no new dialog.
        if (isFinishing) return
        val dialog = progressDialog ?: ProgressDialog(this).also { progressDialog = it }
        dialog.setMessage(msg)
        dialog.show()
    }

    open fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * Puts the error page into contentView (moving it out of any other parent); tapping it calls
     * onErrorRetry. A null contentView just removes the page.
     */
    fun showErrorPage(contentView: ViewGroup?) {
        // Any progress dialog is closed first so it does not cover the error page.
        dismissProgressDialog()
        // Inflated once against contentView for its layout params, but not attached. Later calls
        // reuse this view. If the first call has a null contentView, the page is inflated without
        // a parent.
        val page = errorView ?: LayoutInflater.from(this)
            .inflate(R.layout.layout_error_page, contentView, false).also { errorView = it }
        // A page held by another parent is detached first. With a null contentView, any parent
        // counts as another.
        if (page.parent != contentView) {
            (page.parent as ViewGroup?)?.removeView(page)
        }
        // A page already inside contentView is left alone, so it is never added twice and its
        // listener is not set again.
        if (contentView != null && page.parent == null) {
            contentView.addView(page)
            page.setOnClickListener { onErrorRetry() }
        }
    }

    /** Removes the error page that showErrorPage put up. */
    fun hideErrorPage() = showErrorPage(null)

    fun showLoading() = showProgressDialog()

    fun hideLoading() = dismissProgressDialog()

    override fun onDestroy() {
        // Unregistered before super.onDestroy, while this screen is still a live context.
        networkReceiver?.unregister(this, this)
        networkReceiver = null
        progressDialog?.dismiss()
        dialogOrderManager?.onDestroy()
        super.onDestroy()
    }

    companion object {
        /** Dark status bar icons, for a light status bar. */
        const val FLAG_LIGHT_STATUS_BAR = 0x40

        /** Paint the status bar with getStatusBarColor(). */
        const val FLAG_STATUS_BAR_COLOR = 0x80
    }
}
