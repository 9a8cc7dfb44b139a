/*
 * Shows, as a dialog pinned to the bottom of the screen, the users who can see a moment, split
 * into tabbed pages by a pager adapter, and lets them be deleted or added when editing is allowed.
 * Arguments are read first so the adapter exists before views are bound, and then view model
 * LiveData feeds the adapter and the count label. Delete and add requests go through the view
 * model and show a loading state, which the matching result observer clears. Child pages report
 * selection changes back through the listener callbacks, and these decide whether the delete
 * button is enabled.
 */
package com.cymerio.qassistant.ui.moments.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayoutEx
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.framework.context.showToast
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.adapter.MomentsUsersFragmentAdapter
import com.cymerio.qassistant.ui.moments.viewmodel.MomentsUserViewModel
import com.cymerio.qassistant.ui.sendassitant.OnUserChangedListener
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

class UserListDialogFragment : BaseDialogFragment(), OnUserChangedListener {

    private lateinit var momentsId: String
    private lateinit var viewModel: MomentsUserViewModel
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayoutEx
    private lateinit var userNumTv: TextView
    private lateinit var deleteBtn: View
    private lateinit var addBtn: View
    private lateinit var pageAdapter: MomentsUsersFragmentAdapter
    /**
     * Starts as true, but initArguments overwrites it before any view reads it.
     */
    private var isEditable = true

    /**
     * Resolved through ARouter when the fragment is constructed, and used only to gate the edit
     * actions.
     */
    private val wxService: ICloudWxService = ARouter.getInstance().navigation(ICloudWxService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popdialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must run before initViews, because that step hands pageAdapter to the pager and
        // branches on isEditable.
        initArguments()
        val view = inflater.inflate(R.layout.fragment_user_list_dialog, container, false)
        // Tapping the root view, outside the content, dismisses the dialog.
        view.setOnClickListener { dismiss() }
        initViews(view)
        bindViewModel()
        return view
    }

    private fun initArguments() {
        // A missing id becomes an empty string, so momentsId is always initialized.
        momentsId = arguments?.getString("momentsId", String.empty()) ?: ""
        // If a bundle exists without the key, Bundle.getBoolean returns false, so true comes only
        // from absent arguments or an explicit true.
        isEditable = arguments?.getBoolean("isEditable") ?: true
        pageAdapter = MomentsUsersFragmentAdapter(childFragmentManager, isEditable)
    }

    private fun bindViewModel() {
        // The view model is scoped to this fragment, so it lasts as long as the fragment and not
        // the activity.
        viewModel = ViewModelProviders.of(this).get(MomentsUserViewModel::class.java)
        viewModel.getTagGroups().observe(this, Observer {
            pageAdapter.setTagGroups(it)
        })
        viewModel.getUserCount().observe(this, Observer {
            userNumTv.text = "共${it}个人可见"
        })
        viewModel.getUsers().observe(this, Observer {
            if (null != it) {
                pageAdapter.updateUsers(it)
            }
        })
        viewModel.getDeleteResult().observe(this, Observer {
            // Only true removes the selection, but hideLoading runs on every emission, so the
            // spinner from a delete click is always cleared.
            if (it == true) {
                pageAdapter.removeSelectedUsers()
                showToast(R.string.toast_action_success)
                updateDeleteButton()
            }
            hideLoading()
        })
        viewModel.getUpdateResult().observe(this, Observer {
            // A non-null result refreshes every tab title from the adapter, then forwards
            // momentsId and the result to the host activity if it implements OnUpdateUserListener.
            if (null != it) {
                val count = tabLayout.tabCount
                for (i in 0 until count) {
                    tabLayout.c(i)?.b(pageAdapter.getPageTitle(i))
                }
                if (activity is OnUpdateUserListener) {
                    (activity as OnUpdateUserListener).onUserUpdated(momentsId, it)
                }
            }
            hideLoading()
        })
        viewModel.loadUsers(momentsId)
        // Gives a zero count in the label until getUserCount emits.
        userNumTv.text = "共0个人可见"
    }

    private fun initViews(view: View) {
        viewPager = view.findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = pageAdapter
        }
        tabLayout = view.findViewById(R.id.tabLayout)
        userNumTv = view.findViewById(R.id.userNumTitleTv)
        deleteBtn = view.findViewById(R.id.deleteBtn)
        addBtn = view.findViewById(R.id.addBtn)
        // In read-only mode no listeners are attached and the whole edit bar is hidden.
        if (isEditable) {
            deleteBtn.setOnClickListener {
                // If the service reports it is unavailable, the click does nothing.
                if (!wxService.checkAvailable(context!! as FragmentActivity)) {
                    return@setOnClickListener
                }
                // Sends the users now selected across the pages, and getDeleteResult later clears
                // the loading state.
                val users = pageAdapter.getSelectedUsers()
                viewModel.deleteUsers(momentsId, users)
                showLoading(getString(R.string.common_loading_txt))
            }
            addBtn.setOnClickListener {
                if (!wxService.checkAvailable(context!! as FragmentActivity)) {
                    return@setOnClickListener
                }
                // The current users are passed to the selection screen, and a null list becomes an
                // empty list. The chosen users come back through onActivityResult under the key
                // "result".
                val list = viewModel.getCurrentUsers(momentsId) ?: emptyList()
                ARouter.getInstance().build("/select/users")
                        .withParcelableArrayList("users", ArrayList(list))
                        .withBoolean("removable", false)
                        .navigation(activity, 11)
            }
        } else {
            view.findViewById<View>(R.id.editLayout).visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applies cancel behaviour to the dialog, then hands its window to the next block, which
        // runs only when both the dialog and the window are non-null.
        dialog?.let {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            it.window
        }?.let { window ->
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            // For example, a 2000 px tall screen gives a 1164 px dialog.
            params.height = (ScreenUtils.getScreenHeight() * 0.582f).toInt() // 58.2% of screen height
            params.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.Popupwindow)
            window.attributes = params
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.let {
            // Any returned intent with a non-empty "result" list triggers addUsers, and the
            // getUpdateResult observer hides the blocking loading state.
            val result = it.getParcelableArrayListExtra<TagUsers>("result")
            if (!result.isNullOrEmpty()) {
                viewModel.addUsers(momentsId, result.toList())
                showLoading(getString(R.string.common_loading_txt), true)
            }
        }
    }

    companion object {
        /**
         * Writes the two argument keys that initArguments reads back.
         */
        fun newInstance(momentsId: String, isEditable: Boolean): UserListDialogFragment {
            val fragment = UserListDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("momentsId", momentsId)
                putBoolean("isEditable", isEditable)
            }
            return fragment
        }
    }

    /**
     * Keeps the adapter's selection in step with the child pages, then re-checks the delete
     * button.
     */
    override fun onUsersRemoved(users: List<TagUsers>) {
        pageAdapter.onUsersRemoved(users)
        updateDeleteButton()
    }

    override fun onUsersSelected(users: List<TagUsers>) {
        pageAdapter.onUsersSelected(users)
        updateDeleteButton()
    }

    private fun updateDeleteButton() {
        // The button is enabled only while at least one user is selected, so a count of 0 disables
        // it.
        deleteBtn.isEnabled = pageAdapter.getSelectedCount() > 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
