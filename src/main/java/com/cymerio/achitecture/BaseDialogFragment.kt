/*
 * DialogFragment base that implements IPriorityDialog. After the activity is created it sizes the
 * window and runs the subclass hooks in a fixed order. It passes dismissal to one listener,
 * resolves and caches a DialogOrderManager, and owns a lazily made progress dialog that is
 * dismissed in onDestroy. show(manager) skips adding when a fragment with the same tag is already
 * added.
 */
package com.cymerio.achitecture

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.log.KLog
import com.cymerio.ui.R
import com.cymerio.ui.dialog.ProgressDialog

open class BaseDialogFragment : DialogFragment(), IPriorityDialog {

    private var progressDialog: ProgressDialog? = null
    /**
     * Only one listener is kept; it is called after super.onDismiss.
     */
    private var dismissListener: OnDialogDismissListener? = null

    protected open fun getWidthRatio() = 0.85f

    /** The backdrop's dim; null keeps the theme's. */
    protected open fun getDimAmount(): Float? = null

    protected open fun initArgs() {}

    protected open fun initViewModel() {}

    protected open fun initViews() {}

    protected open fun initData() {}

    protected open fun initListeners() {}

    /** Hooks of the subclasses, run in this order before initViews. */
    protected open fun readArguments() {}

    protected open fun initView() {}

    override fun setOnDismiss(callback: OnDialogDismissListener) {
        dismissListener = callback
    }

    override fun getDialogTag(): String {
        // Before the fragment is added, tag is null, so "" is used both for the lookup in show and
        // as the tag passed to the framework.
        return tag ?: ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            // The dialog already exists here, so the width is set to the ratio times the screen
            // width. For example, 1080 × 0.85 gives 918 px.
            attributes = attributes.apply {
                width = (ScreenUtils.getScreenWidth() * getWidthRatio()).toInt()
            }
            getDimAmount()?.let { setDimAmount(it) }
        }
        // The arguments hooks run first and initListeners runs last, so listeners are attached to
        // views that are already filled.
        readArguments()
        initArgs()
        initViewModel()
        initView()
        initViews()
        initData()
        initListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must be called before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onDestroy() {
        // The progress dialog is dismissed before destroy so its window does not outlive the
        // fragment.
        dismissProgressDialog()
        progressDialog = null
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
    }

    fun getDialogManager(): DialogOrderManager {
        // Cached after the first call. It prefers the host BaseActivity's shared manager.
        // Otherwise it builds one over fragmentManager, which must be attached because the !!
        // throws on null.
        return if (dialogOrderManager == null) {
            if (context is BaseActivity) {
                (context as BaseActivity).getDialogOrderManager()
            } else {
                KLog.warn("BaseDialogFragment", "getDialogManager not in BaseActivity")
                DialogOrderManager(fragmentManager!!)
            }.apply {
                dialogOrderManager = this
            }
        } else {
            dialogOrderManager!!
        }
    }

    private var dialogOrderManager: DialogOrderManager? = null

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun show(manager: FragmentManager?) {
        if (manager != null) {
            // A fragment with this tag that is already added stops the call; one that is found but
            // not added falls through to show.
            manager.findFragmentByTag(getDialogTag())?.run {
                if (isAdded) {
                    KLog.info("BaseDialogFragment", "showByOrder $this already added")
                    return
                }
            }
            show(manager, getDialogTag())
        } else {
            KLog.info("BaseDialogFragment", "showByOrder manager null")
        }
    }

    fun showProgressDialog(msgId: Int = R.string.common_loading_txt, cancelable: Boolean = false) {
        showProgressDialog(getString(msgId), cancelable)
    }

    fun showProgressDialog(msg: String, cancelable: Boolean = false) {
        // Created only once. Later calls show the same dialog without changing its message or
        // cancelable flag, so showProgressDialog("A") followed by showProgressDialog("B") still
        // shows "A".
        if (progressDialog == null && context != null) {
            progressDialog = ProgressDialog(context!!, cancelable = cancelable)
            progressDialog!!.setMessage(msg)
        }
        // With no context and no existing dialog, nothing is shown.
        progressDialog?.show()
    }

    override fun getPriority(): Int = 1

    override fun getParentId(): Int = 0

    override fun getDialogId(): Int {
        // Every subclass that does not override this returns 1, so such dialogs replace one
        // another in DialogDataSource.add.
        return 1
    }

}
