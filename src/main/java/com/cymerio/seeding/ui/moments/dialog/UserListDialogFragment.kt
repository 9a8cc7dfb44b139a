/*
 * Shows a bottom-anchored dialog listing the users who can see one moments entry, grouped by tag
 * into ViewPager pages with tabs. onCreateView reads the arguments, inflates the layout, binds the
 * views and then subscribes to MomentsUserViewModel, whose live data feeds the page adapter, the
 * visible-count label and the tab titles. When editable, the delete and add buttons each pass the
 * wx auth check first: delete sends the selected users to the view model, and add opens a user
 * picker. onActivityResult forwards picked users to the view model, and the progress dialog shown
 * for a request is dismissed when idsLive emits.
 */
package com.cymerio.seeding.ui.moments.dialog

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
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.moments.adapter.MomentsUsersFragmentAdapter
import com.cymerio.seeding.ui.moments.viewmodel.MomentsUserViewModel
import com.cymerio.seeding.ui.sendassitant.OnUserChangedListener
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.widget.toast.toast

class UserListDialogFragment : BaseDialogFragment(), OnUserChangedListener {
    /**
     * Resolved through ARouter when the fragment is constructed and used only for the auth gate on
     * the delete and add clicks.
     */
    private val wxService = ARouter.getInstance().navigation(ICloudWxService::class.java)

    /**
     * 朋友圈ID
     */
    private lateinit var momentsId: String

    /**
     * 是否可编辑
     */
    private var isEditable: Boolean = true
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayoutEx
    private lateinit var pageAdapter: MomentsUsersFragmentAdapter
    private lateinit var viewModel: MomentsUserViewModel
    private lateinit var userNumTv: TextView
    private lateinit var deleteBtn: View
    private lateinit var addBtn: View

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.run {
                val layoutParams = attributes
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                // The height is 58.2% of the screen height, so a 2000 px screen gives a 1164 px
                // dialog.
                layoutParams.height = (ScreenUtils.getScreenHeight() * 0.582F).toInt()
                layoutParams.gravity = Gravity.BOTTOM
                setWindowAnimations(R.style.DialogUpDownAnimation)
                attributes = layoutParams
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode and resultCode are not checked; a missing or empty "result" list returns
        // early, so no request is made and no progress dialog appears.
        val list = data?.getParcelableArrayListExtra<TagUsers>("result")?.takeIf { it.isNotEmpty() }
            ?: return
        list.toList().let {
            viewModel.addMomentsUsers(momentsId, it)
            // The progress dialog stays up until the idsLive observer dismisses it.
            showProgressDialog(getString(R.string.common_loading_txt), true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The order matters: bindViews reads pageAdapter and isEditable set here, and
        // setupViewModel comes after bindViews because its observers write to userNumTv and
        // tabLayout.
        setupArguments()
        return inflater.inflate(R.layout.layout_moments_users_dialog, container, false).also {
            // A tap on the root view that no child consumes closes the dialog.
            it.setOnClickListener { dismissAllowingStateLoss() }
            bindViews(it)
            setupViewModel()
        }
    }

    private fun updateDeleteState() {
        // Delete is enabled only while at least one user is selected in the adapter.
        deleteBtn.isEnabled = pageAdapter.getSelectedCount() > 0
    }

    private fun setupArguments() {
        momentsId = arguments?.getString("momentsId", String.empty()) ?: ""
        // Bundle.getBoolean returns false for a missing key, so the default of true applies only
        // when there are no arguments at all.
        isEditable = arguments?.getBoolean("isEditable") ?: true

        pageAdapter = MomentsUsersFragmentAdapter(childFragmentManager, isEditable)
    }

    private fun setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(MomentsUserViewModel::class.java)
        viewModel.tagGroupsLive.observe(this, Observer<List<TagGroup>> {
            pageAdapter.setGroups(it)
        })

        viewModel.countLive.observe(this, Observer<Int> {
            userNumTv.text = "共${it}个人可见"
        })

        viewModel.usersLive.observe(this, Observer<List<TagUsers>?> {
            it?.run {
                pageAdapter.updateUsers(this)
            }
        })

        // A true value is taken as a finished delete: the selection is cleared, a success toast is
        // shown and the delete button is disabled again.
        viewModel.checkedLive.observe(this, Observer<Boolean> {
            if (it == true) {
                pageAdapter.clearSelection()
                toast(R.string.assistant_delete_success)
                updateDeleteState()
            }
        })

        // Runs even for a null value so that the progress dialog is always dismissed.
        viewModel.idsLive.observe(this, Observer<String> {
            it?.let {
                // Inside repeat, it is the tab index; each tab title is re-read from the adapter.
                repeat(tabLayout.tabCount) {
                    tabLayout.getTabAt(it)?.apply {
                        text = pageAdapter.getPageTitle(it)
                    }
                }

                // Inside run, it again refers to the emitted ids string, which is passed with
                // momentsId to an activity that implements OnUpdateUserListener.
                activity?.takeIf { it is OnUpdateUserListener }?.run {
                    (this as OnUpdateUserListener).onUserInfoUpdated(momentsId, it)
                }
            }
            dismissProgressDialog()
        })

        viewModel.getMomentsTags(momentsId)

        // Shows a zero count until countLive emits.
        userNumTv.text = "共0个人可见"
    }

    private fun bindViews(root: View) {
        viewPager = root.findViewById(R.id.viewPager)
        viewPager.adapter = pageAdapter
        tabLayout = root.findViewById(R.id.tabLayout)
        userNumTv = root.findViewById(R.id.userNumTitleTv)
        deleteBtn = root.findViewById(R.id.deleteBtn)
        addBtn = root.findViewById(R.id.addBtn)
        if (isEditable) {
            deleteBtn.setOnClickListener {
                // The click is dropped when the auth check returns false; the context must be a
                // FragmentActivity or the cast throws.
                if (!wxService.handleWxAuth(context!! as FragmentActivity)) return@setOnClickListener
                val list = pageAdapter.getSelectedUsers()

                viewModel.deleteMomentsUsers(momentsId, list)
                showProgressDialog(getString(R.string.common_loading_txt))
            }

            addBtn.setOnClickListener {
                if (!wxService.handleWxAuth(context!! as FragmentActivity)) return@setOnClickListener
                // The current users are copied into the picker's "users" extra with removable set
                // to false, and the picker is started from the activity with request code 11.
                val list: ArrayList<TagUsers> = ArrayList(viewModel.getMomentsUsers(momentsId)?: listOf())
                ARouter.getInstance()
                    .build("/select/users")
                    .withParcelableArrayList("users", list)
                    .withBoolean("removable", false)
                    .navigation(activity, 11)

            }
        } else {
            // In read-only mode the whole edit area is hidden and neither button gets a listener.
            root.findViewById<View>(R.id.editLayout).visibility = View.GONE
        }
    }


    companion object {
        /**
         * Puts the id and edit flag into arguments so setupArguments can read them back.
         */
        fun newInstance(momentsId: String, isEditable: Boolean) = UserListDialogFragment().apply {
            arguments = Bundle().apply {
                putString("momentsId", momentsId)
                putBoolean("isEditable", isEditable)
            }
        }
    }

    /**
     * Each change reported by a page also refreshes the delete button's enabled state.
     */
    override fun onUsersRemoved(users: List<TagUsers>) {
        pageAdapter.onUsersRemoved(users)
        updateDeleteState()
    }

    override fun onUsersAdded(users: List<TagUsers>) {
        pageAdapter.onUsersAdded(users)
        updateDeleteState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
