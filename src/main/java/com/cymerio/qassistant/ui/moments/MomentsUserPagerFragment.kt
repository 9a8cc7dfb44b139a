/*
 * Lists TagUsers in an EmptyRecyclerView that uses a FlexboxLayoutManager, starting from a full
 * list, a selected subset and an isEditable flag. newInstance stores these in the arguments under
 * "all_users", "selected_users" and "isEditable". ARouter injection in getLayoutId copies them
 * into the @Autowired fields. initArgs builds the adapter from isEditable, initViews attaches it,
 * and initData loads both lists into it, so injection has to happen before initArgs reads the
 * flag. Check changes go up to the parent fragment, which pushes changes back through the public
 * methods, each ignored while the fragment is not added.
 */
package com.cymerio.qassistant.ui.moments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayoutManager
import com.cymerio.achitecture.BaseFragment
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.viewmodel.MomentsUserViewModel
import com.cymerio.qassistant.ui.sendassitant.OnUserChangedListener
import com.cymerio.qassistant.ui.sendassitant.adapter.OnClickUserListener
import com.cymerio.qassistant.ui.sendassitant.adapter.TagUsersAdapter
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers
import com.cymerio.ui.widget.EmptyRecyclerView

class MomentsUserPagerFragment : BaseFragment(), OnUserChangedListener {

    companion object {

        fun newInstance(allUsers: List<TagUsers>,
                        selectedUsers: List<TagUsers>, isEditable: Boolean): MomentsUserPagerFragment {
            val fragment = MomentsUserPagerFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("all_users", ArrayList(allUsers))
            bundle.putParcelableArrayList("selected_users", ArrayList(selectedUsers))
            bundle.putBoolean("isEditable", isEditable)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        ARouter.getInstance().inject(this)
        return R.layout.layout_moments_user_page
    }

    override fun initViews(rootView: View) {
        mRecyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = FlexboxLayoutManager(context).apply {
                this.q(1)
                this.p(0)
                this.o(4)
                this.r(0)
            }
            adapter = mAdapter
        }

        // The empty view is handed to EmptyRecyclerView and starts hidden.
        mEmptyView = rootView.findViewById(R.id.emptyView)
        mRecyclerView.setEmptyView(mEmptyView)
        mEmptyView.visibility = View.GONE
    }

    private lateinit var mAdapter: TagUsersAdapter

    private lateinit var viewModel: MomentsUserViewModel

    /**
     * The nullable types allow injection to set null; initData turns null into an empty list.
     */
    @JvmField
    @Autowired(name = "selected_users")
    var selectedUsersArray: ArrayList<TagUsers>? = ArrayList()

    @JvmField
    @Autowired(name = "all_users")
    var allUsersArray: ArrayList<TagUsers>? = ArrayList()

    /**
     * Read once, when initAdapter creates the adapter; later changes do not reach it.
     */
    @JvmField
    @Autowired(name = "isEditable")
    var isEditable: Boolean = true

    private lateinit var mRecyclerView: EmptyRecyclerView

    private lateinit var mEmptyView: View
    private fun initAdapter() {
        // hasMoreType is always true here, while isEditable comes from the injected argument.
        mAdapter = TagUsersAdapter(hasMoreType = true, isEditable = isEditable).apply {
            setOnClickUserListener(object : OnClickUserListener {
                override fun onUserChecked(user: TagUsers, checked: Boolean) {
                    // Events are forwarded only when the parent fragment implements the listener;
                    // otherwise they are dropped. As for a group below, a checked user is reported
                    // removed, which the parent adds to its selection.
                    if (parentFragment is OnUserChangedListener) {
                        if (checked) {
                            (parentFragment as OnUserChangedListener).onUsersRemoved(listOf(user))
                        } else {
                            (parentFragment as OnUserChangedListener).onUsersSelected(listOf(user))
                        }
                    }
                }

                override fun onUsersChecked(users: List<TagUsers>, checked: Boolean) {
                    if (parentFragment is OnUserChangedListener) {
                        if (checked) {
                            (parentFragment as OnUserChangedListener).onUsersRemoved(users)
                        } else {
                            (parentFragment as OnUserChangedListener).onUsersSelected(users)
                        }
                    }
                }
            })
        }
    }

    override fun initArgs() {
        initAdapter()
    }

    override fun initData() {
        super.initData()
        viewModel = ViewModelProviders.of(this)[MomentsUserViewModel::class.java]
        // toList gives the adapter a separate list rather than the injected field's list, and a
        // missing or null list becomes empty.
        mAdapter.setUsers(allUsersArray?.toList() ?: emptyList(), selectedUsersArray?.toList() ?: emptyList())
    }


    /**
     * Calls that arrive while the fragment is not added are dropped without any effect.
     */
    override fun onUsersSelected(users: List<TagUsers>) {
        if (isAdded) {
            mAdapter.selectUsers(users)
        }
    }

    override fun onUsersRemoved(users: List<TagUsers>) {
        if (isAdded) {
            mAdapter.unselectUsers(users)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Same isAdded guard: while detached, the adapter is not touched.
     */
    fun clearUsers() {
        if (isAdded) {
            mAdapter.clearUsers()
        }
    }

    /**
     * Same isAdded guard; the adapter decides how the given list replaces its users.
     */
    fun replaceUsers(userList: List<TagUsers>) {
        if (isAdded) {
            mAdapter.replaceUsers(userList)
        }
    }
}
