/*
 * Fragment base that inflates getLayoutId and runs the subclass hooks in a fixed order inside
 * onCreateView. It then finds an action bar whose back button finishes the host activity. It
 * forwards activity results and hidden changes to its child fragments. It also manages a lazily
 * made progress dialog and an error page that is inflated once and moved between parents.
 * viewCreated is true from the end of onCreateView until onDestroyView.
 */
package com.cymerio.achitecture

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.log.KLog
import com.cymerio.ui.R
import com.cymerio.ui.dialog.ProgressDialog

abstract class BaseFragment : Fragment() {

    /**
     * Found by R.id.action_bar in rootView; it is null when the layout has no such view.
     */
    private var actionBar: AppActionBar? = null
    protected var rootView: View? = null
    protected var viewCreated = false
    protected var progressDialog: ProgressDialog? = null
    /**
     * Inflated once and reused by every showErrorPage call.
     */
    protected var errorView: View? = null

    protected abstract fun getLayoutId(): Int

    protected open fun initViewModels() {}

    protected open fun findViews(rootView: View) {}

    protected open fun initView(rootView: View) {}

    protected open fun initViews() {}

    protected open fun initViewModel() {}

    protected open fun initData() {}

    protected open fun loadData() {}

    /**
     * A one-argument overload, separate from Fragment.onViewCreated(View, Bundle?). It is called
     * from inside onCreateView, so it runs before the framework's onViewCreated.
     */
    protected open fun onViewCreated(rootView: View) {}

    protected open fun onErrorPageClick() {}

    /**
     * Children opt in per request code to receive results forwarded by their parent.
     */
    protected open fun canHandleResult(requestCode: Int): Boolean {
        return false
    }

    protected open fun hideIme(targetView: View? = null) {
        if (targetView != null) {
            // Hides the keyboard for the given view, or otherwise for the whole activity; nothing
            // happens when the fragment is detached.
            ImeUtil.hideIme(context, targetView)
        } else if (activity != null) {
            ImeUtil.hideImeForActivity(activity)
        }
    }

    open fun showProgressDialog(msgId: Int = R.string.common_loading_txt) {
        showProgressDialog(getString(msgId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only added BaseFragment children that claim the code get the result, and each of them
        // forwards it again to its own children.
        for (child in childFragmentManager.fragments) {
            if (child.isAdded && child is BaseFragment && child.canHandleResult(requestCode)) {
                child.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        // The order the fragments need: initViews makes adapters that initView binds, initData
        // fills views of initView, findViews uses the adapters and view models of initData and
        // initViewModel, and loadData needs them all.
        initViews()
        initView(rootView!!)
        initData()
        initViewModel()
        initViewModels()
        findViews(rootView!!)
        // loadData runs while still inside onCreateView, before the view is attached to the
        // container.
        loadData()
        // onViewCreated runs after the view, view model and data hooks, and the action bar is set
        // up after all of them.
        onViewCreated(rootView!!)
        // Because this runs last, getActionBar returns null in every hook above on first creation,
        // and returns the previous view's bar after recreation.
        initActionBar()
        viewCreated = true
        return rootView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // isAdded here checks this fragment, not the child, so every child gets the call.
        childFragmentManager.fragments.map {
            if (isAdded) {
                it.onHiddenChanged(hidden)
            }
        }
    }

    open fun removeErrorView() {
        (errorView?.parent as ViewGroup?)?.removeView(errorView)
        dismissProgressDialog()
    }

    protected open fun finishHostActivity() {
        activity?.finish()
    }

    protected fun getActionBar(): AppActionBar? = actionBar

    protected open fun getDialogManager(): DialogOrderManager {
        // Outside a BaseActivity, each call builds a new manager over childFragmentManager, so
        // queues are not shared between calls.
        return if (activity is BaseActivity) {
            (activity as BaseActivity).getDialogOrderManager()
        } else {
            KLog.warn("BaseFragment", "getDialogManager but activity is not BaseActivity")
            DialogOrderManager(childFragmentManager)
        }
    }

    protected open fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    /** The loading state of a page: the progress dialog with the loading text. */
    open fun showLoading() = showProgressDialog()

    open fun hideLoading() = dismissProgressDialog()

    protected open fun initActionBar() {
        // Tapping back calls finishHostActivity, which subclasses may override.
        actionBar = rootView?.findViewById<AppActionBar>(R.id.action_bar)?.apply {
            setOnBackListener {
                finishHostActivity()
            }
        }
    }

    protected open fun isViewCreated(): Boolean = viewCreated

    protected open fun showProgressDialog(msg: String) {
        if (progressDialog == null) {
            // Needs an attached context because of the !!. Unlike the dialog fragment version, the
            // message is updated on every call.
            progressDialog = ProgressDialog(context!!)
        }
        progressDialog?.setMessage(msg)
        progressDialog?.show()
    }

    protected open fun showErrorPage(contentView: ViewGroup?) {
        dismissProgressDialog()
        if (null == errorView) {
            // rootView supplies the layout params without attaching. This requires onCreateView to
            // have run and the layout root to be a ViewGroup.
            errorView = LayoutInflater.from(context).inflate(R.layout.layout_error_page, rootView as ViewGroup, false)
        }
        // The view is moved out of any other parent. A null contentView only detaches it, so no
        // error page is shown.
        if (errorView?.parent != contentView) {
            (errorView?.parent as ViewGroup?)?.removeView(errorView)
        }
        if (contentView != null) {
            if (errorView?.parent == null) {
                contentView.addView(errorView)
                // The click listener is set again each time the view is added to a parent.
                errorView?.setOnClickListener {
                    onErrorPageClick()
                }
            }
        }
    }

}
