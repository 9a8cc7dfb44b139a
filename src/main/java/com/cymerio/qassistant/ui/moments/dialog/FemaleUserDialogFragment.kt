/*
 * Shows a dialog pinned to the bottom of the screen that lists users grouped by tag in tabbed
 * pages, where users can be added through a selection screen and checked users can be deleted.
 * newInstance stores the initial map in the companion. onCreateView builds the pager adapter,
 * binds the views, then creates the view model and subscribes to it before pushing that map in.
 * View-model emissions drive the adapter, the count label, the tab titles and the delete button.
 * After each user-list change or successful deletion, the host activity gets the full list if it
 * implements OnUpdateUsersListener.
 */
package com.cymerio.qassistant.ui.moments.dialog

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.adapter.MomentsUsersFragmentAdapter
import com.cymerio.qassistant.ui.moments.viewmodel.FemaleUserViewModel
import com.cymerio.qassistant.ui.sendassitant.OnUserChangedListener
import com.cymerio.qassistant.ui.sendassitant.model.TagGroup
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

class FemaleUserDialogFragment : BaseDialogFragment(), OnUserChangedListener {
    private lateinit var tabLayout: TabLayoutEx
    private lateinit var addBtn: View
    private lateinit var deleteBtn: View
    private lateinit var userNumTv: TextView
    private lateinit var mPageAdapter: MomentsUsersFragmentAdapter
    private lateinit var mViewModel: FemaleUserViewModel
    private lateinit var viewPager: ViewPager
    /**
     * Resolved through ARouter when the fragment is constructed; only the add and delete click
     * handlers use it, as an availability check.
     */
    private val wxService = ARouter.getInstance().navigation(ICloudWxService::class.java)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.let {
            val wl = it.attributes
            wl.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                // Full width, bottom gravity, and 58.2% of the screen height: for example, a 2000
                // px screen gives (2000 * 0.582f).toInt() = 1164 px.
                height = (ScreenUtils.getScreenHeight() * 0.582f).toInt()
                gravity = Gravity.BOTTOM
                it.setWindowAnimations(R.style.UserDialog)
            }
            // The edited attributes are assigned back so the window applies the new size, gravity
            // and animation.
            it.attributes = wl
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request and result codes are not checked. A missing intent, a missing "result" list or
        // an empty list leaves the view model untouched.
        data?.getParcelableArrayListExtra<TagUsers>("result")?.let { users ->
            if (users.isNotEmpty()) {
                mViewModel.addUsers(users)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    /**
     * Order matters here. The adapter must exist before bindViews gives it to the pager, and the
     * views must be bound before observeViewModel writes the count label and registers observers
     * that touch them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initPageAdapter()
        val view = inflater.inflate(R.layout.dialog_fragment_female_users, container, false)
        view.setOnClickListener {
            dismiss()
        }
        bindViews(view)
        observeViewModel()
        return view
    }

    private fun updateDeleteButton() {
        // Enabled only while the adapter reports at least one selected user. It is recomputed
        // after selection, removal and successful deletion.
        deleteBtn.isEnabled = mPageAdapter.getSelectedCount() > 0
    }

    private fun initPageAdapter() {
        mPageAdapter = MomentsUsersFragmentAdapter(childFragmentManager, true)
    }

    private fun loadTagUsers() {
        // Reads the companion-level map, so it gets whatever the most recent newInstance call
        // stored.
        mViewModel.setTagUsers(tagUsersMap)
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProviders.of(this).get(FemaleUserViewModel::class.java)
        mViewModel.tagGroupsData().observe(this, Observer<List<TagGroup>> { groups ->
            mPageAdapter.setTagGroups(groups)
        })
        mViewModel.userCountData().observe(this, Observer<Int?> {
            // Writes the emitted count into the visibility label text.
            userNumTv.text = "共${it}个人可见"
        })
        mViewModel.tagUsersData().observe(this, Observer<List<TagUsers>?> {
            // A null list is ignored. A non-null one is handed to the adapter and then reported to
            // the host activity.
            if (it != null) {
                mPageAdapter.updateUsers(it)
                notifyUpdateListener()
            }
        })
        mViewModel.deleteResult().observe(this, Observer<Boolean?> {
            // Only an explicit true counts as success; false or null leaves the selection as it
            // is.
            if (true == it) {
                mPageAdapter.removeSelectedUsers()
                updateDeleteButton()
                notifyUpdateListener()
            }
        })
        mViewModel.titleChangedData().observe(this, Observer<String?> {
            // A null title skips the tab refresh, but the loading indicator is hidden either way.
            if (it != null) {
                for (i in 0 until tabLayout.tabCount) {
                    tabLayout.c(i)?.b(mPageAdapter.getPageTitle(i))
                }
            }
            hideLoading()
        })
        // The label shows zero until the first count arrives. The initial map is pushed last, once
        // every observer is registered.
        userNumTv.text = "共0个人可见"
        loadTagUsers()
    }

    private fun notifyUpdateListener() {
        val activity = activity
        // Nothing is sent when the host activity does not implement the interface. A null allUsers
        // is sent as an empty list.
        if (activity is OnUpdateUsersListener) {
            activity.onUsersUpdated(mViewModel.allUsers() ?: emptyList())
        }
    }

    /**
     * Keeps the adapter's selection and the delete button in step whenever users are deselected.
     */
    override fun onUsersRemoved(users: List<TagUsers>) {
        mPageAdapter.onUsersRemoved(users)
        updateDeleteButton()
    }

    private fun bindViews(view: View) {
        viewPager = view.findViewById(R.id.view_pager)
        viewPager.adapter = mPageAdapter
        tabLayout = view.findViewById(R.id.tabLayout)
        userNumTv = view.findViewById(R.id.userNumTitleTv)
        deleteBtn = view.findViewById(R.id.deleteBtn)
        addBtn = view.findViewById(R.id.addBtn)
        deleteBtn.setOnClickListener {
            // Sends the adapter's currently selected users only after the availability check
            // passes. The outcome arrives through deleteResult.
            if (wxService.checkWxAvailable(context!! as FragmentActivity)) {
                mViewModel.deleteUsers(mPageAdapter.getSelectedUsers())
            }
        }
        addBtn.setOnClickListener {
            if (wxService.checkWxAvailable(context!! as FragmentActivity)) {
                // Opens the "/select/users" route with a copy of every current user, "removable"
                // set to false and request code 11 on the host activity.
                ARouter.getInstance()
                    .build("/select/users")
                    .withParcelableArrayList("users", ArrayList(mViewModel.allUsers() ?: emptyList()))
                    .withBoolean("removable", false)
                    .navigation(activity, 11)
            }
        }
    }

    override fun onUsersSelected(users: List<TagUsers>) {
        mPageAdapter.onUsersSelected(users)
        updateDeleteButton()
    }

    companion object {
        /**
         * Shared by all instances. Each newInstance call replaces it with a fresh copy of the
         * caller's map.
         */
        private var tagUsersMap: Map<String, List<TagUsers>> = LinkedHashMap()

        fun newInstance(tagUsers: Map<String, List<TagUsers>>) = FemaleUserDialogFragment().apply {
            tagUsersMap = tagUsers.toMap()
        }
    }
}
