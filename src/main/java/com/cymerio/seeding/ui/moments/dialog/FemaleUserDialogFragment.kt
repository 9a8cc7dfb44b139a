/*
 * Shows a bottom-anchored dialog that lists users grouped by tag in a tabbed pager, with a
 * visible-count label and add and delete buttons. The caller passes the tag-to-users map through
 * newInstance, which stores it in a companion field. When the view is created, the adapter is
 * built, the views are bound, and observeViewModel creates FemaleUserViewModel, subscribes to its
 * LiveData and asks it to group that map. Updates from the view model go to
 * MomentsUsersFragmentAdapter and the tab titles, and each users update is also pushed to the host
 * activity if it implements OnUpdateUsersListener. A list returned to onActivityResult under
 * "result" is added to the view model.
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
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.moments.adapter.MomentsUsersFragmentAdapter
import com.cymerio.seeding.ui.moments.viewmodel.FemaleUserViewModel
import com.cymerio.seeding.ui.sendassitant.OnUserChangedListener
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

class FemaleUserDialogFragment : BaseDialogFragment(), OnUserChangedListener {
    private lateinit var tabLayout: TabLayoutEx
    private lateinit var viewPager: ViewPager
    private lateinit var userNumText: TextView
    private lateinit var deleteButton: View
    private lateinit var addButton: View

    private lateinit var pageAdapter: MomentsUsersFragmentAdapter

    /**
     * Resolved through ARouter when the fragment instance is constructed, and used only to gate
     * the add and delete actions.
     */
    private val cloudWxService =
        ARouter.getInstance().navigation(ICloudWxService::class.java)

    private lateinit var viewModel: FemaleUserViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses and taps outside the window both dismiss the dialog.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.let {
            val params: WindowManager.LayoutParams = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The height is 58.2% of the screen, so a 2000 px tall screen gives 1164 px, shown at
            // full width against the bottom edge.
            params.height = (ScreenUtils.getScreenHeight() * 0.582f).toInt()
            params.gravity = Gravity.BOTTOM
            // 自定义动画
            it.setWindowAnimations(R.style.DialogUpDownAnimation)
            // Assigning the attributes back is what applies the edited width, height and gravity
            // to the window.
            it.attributes = params
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request and result codes are not checked, so any returned intent with a non-empty
        // "result" list is added, while an empty or missing list is ignored.
        data?.getParcelableArrayListExtra<TagUsers>("result")?.let {
            if (it.isNotEmpty()) {
                viewModel.addUsers(it)
            }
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
        // The adapter must exist before bindViews attaches it to the ViewPager, and bindViews must
        // run before observeViewModel because its observers write to the bound views.
        initPageAdapter()
        val view = inflater.inflate(R.layout.layout_moments_users_dialog, container, false)
        // 点击根布局关闭弹窗
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
        bindViews(view)
        observeViewModel()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initPageAdapter() {
        pageAdapter = MomentsUsersFragmentAdapter(childFragmentManager, true)
    }

    private fun loadUsers() {
        // Reads the map stored by newInstance, which stays empty if newInstance was never called.
        viewModel.groupUsersByTag(tagUsersMap)
    }

    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(FemaleUserViewModel::class.java)
        viewModel.groupsLive.observe(this, Observer {
            pageAdapter.setGroups(it)
        })
        viewModel.countLive.observe(this, Observer {
            userNumText.text = "共${it}个人可见"
        })
        viewModel.usersLive.observe(this, Observer {
            it?.let {
                pageAdapter.updateUsers(it)
                // After every non-null users update, the full list is also sent to the host
                // activity.
                dispatchUsersToActivity()
            }
        })
        viewModel.checkedLive.observe(this, Observer {
            // Only a true value acts: the selection is cleared, the delete button is re-evaluated
            // and the users are resent to the activity.
            if (it == true) {
                pageAdapter.clearSelection()
                updateDeleteButton()
                dispatchUsersToActivity()
            }
        })
        viewModel.titleLive.observe(this, Observer {
            it?.let {
                // Titles are set here and again by refreshTabTitles below, both times from the
                // adapter's current page titles.
                for (i in 0 until tabLayout.tabCount) {
                    val tab = tabLayout.getTabAt(i)
                    tab?.setText(pageAdapter.getPageTitle(i))
                }
            }
            refreshTabTitles()
        })

        // The label shows zero until countLive delivers a value, and then grouping of the stored
        // map is requested.
        userNumText.text = "共0个人可见"
        loadUsers()
    }

    private fun bindViews(view: View) {
        viewPager = view.findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = pageAdapter
        }
        tabLayout = view.findViewById<TabLayoutEx>(R.id.tabLayout)
        userNumText = view.findViewById(R.id.userNumTitleTv)
        deleteButton = view.findViewById(R.id.deleteBtn)
        addButton = view.findViewById(R.id.addBtn)

        deleteButton.setOnClickListener {
            // Removal runs only when handleWxAuth returns true, and it removes whatever the
            // adapter reports as selected.
            if (cloudWxService.handleWxAuth(context!! as FragmentActivity)) {
                viewModel.removeUsers(pageAdapter.getSelectedUsers())
            }
        }
        addButton.setOnClickListener {
            if (cloudWxService.handleWxAuth(context!! as FragmentActivity)) {
                // Opens the selection route with request code 11, passing the current users (an
                // empty list if there are none) and marking them as not removable.
                ARouter.getInstance()
                    .build("/select/users")
                    .withParcelableArrayList("users", ArrayList(viewModel.getAllUsers() ?: emptyList()))
                    .withBoolean("removable", false)
                    .navigation(activity, 11)
            }
        }
    }

    private fun refreshTabTitles() {
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.text = pageAdapter.getPageTitle(i)
        }
    }

    private fun updateDeleteButton() {
        // Enabled only while at least one user is selected in the adapter.
        deleteButton.isEnabled = pageAdapter.getSelectedCount() > 0
    }

    override fun onUsersAdded(users: List<TagUsers>) {
        pageAdapter.onUsersAdded(users)
        updateDeleteButton()
    }

    override fun onUsersRemoved(users: List<TagUsers>) {
        pageAdapter.onUsersRemoved(users)
        updateDeleteButton()
    }

    /**
     * Does nothing when the host activity does not implement OnUpdateUsersListener.
     */
    private fun dispatchUsersToActivity() {
        (activity as? OnUpdateUsersListener)?.onUsersUpdated(viewModel.getAllUsers() ?: emptyList())
    }

    companion object {
        /**
         * Held in the companion object, so the map is shared by all instances and replaced by each
         * newInstance call.
         */
        private var tagUsersMap = mutableMapOf<String, List<TagUsers>>()

        fun newInstance(map: Map<String, List<TagUsers>>): FemaleUserDialogFragment {
            tagUsersMap = map.toMutableMap()
            return FemaleUserDialogFragment()
        }
    }
}
