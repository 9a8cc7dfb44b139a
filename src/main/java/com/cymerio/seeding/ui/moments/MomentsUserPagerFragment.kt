/*
 * Lists tag users in a flexbox-laid-out RecyclerView and turns check changes on those users into
 * add/remove events for the parent fragment. The all-users list, the selected-users list and the
 * editable flag travel as Bundle arguments under "all_users", "selected_users" and "isEditable",
 * and ARouter's inject call in getLayoutId copies them into the @Autowired fields. initView
 * creates mAdapter and initData fills it from those fields, so initView must run first. Updates
 * come back in through the OnUserChangedListener overrides, setUserList and refreshAdapter. Each
 * of these is ignored unless the fragment is added.
 */
package com.cymerio.seeding.ui.moments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayoutManager
import com.cymerio.achitecture.BaseFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.moments.viewmodel.MomentsUserViewModel
import com.cymerio.seeding.ui.sendassitant.OnUserChangedListener
import com.cymerio.seeding.ui.sendassitant.adapter.OnClickUserListener
import com.cymerio.seeding.ui.sendassitant.adapter.TagUsersAdapter
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.ui.widget.EmptyRecyclerView

class MomentsUserPagerFragment : BaseFragment(), OnUserChangedListener {
    lateinit var viewModel: MomentsUserViewModel
    private lateinit var mRecyclerView: EmptyRecyclerView
    private lateinit var mAdapter: TagUsersAdapter
    private lateinit var mEmptyView:View
    /**
     * These fields can end up null after injection, and initData turns null into an empty list.
     */
    @Autowired(name = "selected_users")
    @JvmField var selectedUsersArray: java.util.ArrayList<TagUsers>? = ArrayList()
    @Autowired(name = "all_users")
    @JvmField var allUsersArray: java.util.ArrayList<TagUsers>? = ArrayList()
    @Autowired(name = "isEditable")
    @JvmField var isEditable: Boolean = true

    override fun getLayoutId(): Int {
        ARouter.getInstance().inject(this)
        return R.layout.fragment_select_users_pager
    }

    companion object {

        fun newInstance(allUsers: List<TagUsers>,
                        selectedUsers: List<TagUsers>,
                        isEditable: Boolean) = MomentsUserPagerFragment().apply {
            val bundle = Bundle()
            bundle.putParcelableArrayList("all_users", ArrayList(allUsers))
            bundle.putParcelableArrayList("selected_users", ArrayList(selectedUsers))
            bundle.putBoolean("isEditable", isEditable)
            arguments = bundle
        }
    }

    private fun initAdapter() {
        // The second argument passes the editable flag through to the adapter. initView builds the
        // adapter before initData, which uses it.
        mAdapter = TagUsersAdapter(true, isEditable)
                .apply {
                    setClickListener(object :OnClickUserListener{
                        override fun onUserChecked(user: TagUsers, checked: Boolean) {
                            // Checks only go to the parent fragment, and only when it implements
                            // OnUserChangedListener; otherwise they are dropped. A highlighted user
                            // is one to delete, which the parent calls removed.
                            if (parentFragment is OnUserChangedListener) {
                                if (checked){
                                    (parentFragment as OnUserChangedListener).onUsersRemoved(listOf(user))
                                } else {
                                    (parentFragment as OnUserChangedListener).onUsersAdded(listOf(user))
                                }
                            }
                        }

                        override fun onUsersChecked(users: List<TagUsers>, checked: Boolean) {
                            if (parentFragment is OnUserChangedListener) {
                                // As in onUserChecked, checked=true reports the users as removed
                                // (to delete) and false reports them as added.
                                if (checked){
                                    (parentFragment as OnUserChangedListener).onUsersRemoved(users)
                                } else {
                                    (parentFragment as OnUserChangedListener).onUsersAdded(users)
                                }

                            }
                        }
                    })
                }
    }

    override fun initData() {
        super.initData()
        viewModel = ViewModelProviders.of(this).get(MomentsUserViewModel::class.java)
        // Both arrays are copied into read-only lists. A null argument becomes an empty list.
        val leftUsers = allUsersArray?.toList()?: emptyList()
        val rightUsers = selectedUsersArray?.toList() ?: emptyList()
        mAdapter.replaceUsers(leftUsers, rightUsers)
    }

    override fun initView(rootView: View) {
        initAdapter()
        mRecyclerView = rootView.findViewById(R.id.recyclerView)
        val layoutManager = FlexboxLayoutManager(mRecyclerView.context)
        layoutManager.flexWrap = 1
        layoutManager.flexDirection = 0
        layoutManager.alignItems = 4
        layoutManager.justifyContent = 0
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mAdapter
        mEmptyView = rootView.findViewById(R.id.emptyView)
        // The empty view is registered with the list and hidden at first. Showing it later is left
        // to EmptyRecyclerView.
        mRecyclerView.setEmptyView(mEmptyView)
        mEmptyView.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This is the inverse of onUserChecked's mapping: a user the parent reports as added is
     * deselected here, and a user reported as removed is selected in onUsersRemoved.
     */
    override fun onUsersAdded(users: List<TagUsers>) {
        // Calls that arrive while the fragment is not added are dropped instead of touching
        // mAdapter, which is unassigned until initView has run.
        if (isAdded){
            mAdapter.deselectUsers(users)
        }
    }

    override fun onUsersRemoved(users: List<TagUsers>) {
        if (isAdded){
            mAdapter.selectUsers(users)
        }
    }

    /**
     * Replaces the adapter's data with userList, and only while the fragment is added.
     */
    fun setUserList(userList: List<TagUsers>){
        if (isAdded){
            mAdapter.setData(userList)
        }
    }

    /**
     * Tells the adapter to drop the users it currently has selected. Those are the highlighted
     * users that were marked for deletion.
     */
    fun refreshAdapter(){
        if (isAdded){
            mAdapter.removeSelectedUsers()
        }
    }
}
