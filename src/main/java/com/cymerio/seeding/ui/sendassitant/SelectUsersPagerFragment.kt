/*
 * Keeps the page's own selected set in step with its adapter. Taps update the set and are passed
 * on to the host, while addUsers and removeUsers apply changes made on other pages. Loading is
 * guarded by two flags: onResume starts one request, awaiting marks it pending, and the shared
 * page from UsersViewModel is taken only while awaiting and only when its pageTag equals this
 * page's tag, since every page observes the same LiveData.
 */
package com.cymerio.seeding.ui.sendassitant

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymerio.achitecture.BaseFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.adapter.OnClickUserListener
import com.cymerio.seeding.ui.sendassitant.adapter.TagUsersAdapter
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.ui.sendassitant.viewmodel.UsersViewModel
import com.cymerio.ui.widget.EmptyRecyclerView

/**
 * One page of the recipients picker: the users of one WeChat tag, loaded through the host's
 * [UsersViewModel] when the page becomes current. Checks go to the host as [OnUserChangedListener]
 * calls; the adapter of the pager pushes the selection back with [addUsers]/[removeUsers].
 * When [removable] is false the users selected on entry are shown selected and cannot be unticked.
 */
class SelectUsersPagerFragment : BaseFragment() {
    private lateinit var mAdapter: TagUsersAdapter
    private lateinit var viewModel: UsersViewModel
    private var tagName: String = ""
    /**
     * Defaults to true when the argument is missing.
     */
    private var removable = true
    /**
     * loaded stays true after the first matching page, so later resumes never reload; awaiting is
     * true only between the request and its answer.
     */
    private var loaded = false
    private var awaiting = false
    /**
     * Holds the picks across reloads and before the adapter has rows; replaceUsers gets it to tick
     * the loaded users.
     */
    private val selected = mutableSetOf<TagUsers>()

    override fun getLayoutId(): Int = R.layout.fragment_select_users_pager

    override fun initViews() {
        tagName = arguments?.getString(ARG_TAG).orEmpty()
        removable = arguments?.getBoolean(ARG_REMOVABLE, true) ?: true
        val initial = arguments?.getParcelableArrayList<TagUsers>(ARG_SELECTED).orEmpty()
        selected.addAll(initial)
        mAdapter = TagUsersAdapter(false, true)
        // Only when removable is false are the entry selections disabled in the adapter.
        if (!removable) {
            mAdapter.setDisabledUsers(initial)
        }
        // Both the group check and the single check update selected first, then tell the host.
        mAdapter.setClickListener(object : OnClickUserListener {
            override fun onUsersChecked(users: List<TagUsers>, check: Boolean) {
                if (check) selected.addAll(users) else selected.removeAll(users)
                notifyHost(users, check)
            }

            override fun onUserChecked(user: TagUsers, check: Boolean) {
                if (check) selected.add(user) else selected.remove(user)
                notifyHost(listOf(user), check)
            }
        })
    }

    private fun notifyHost(users: List<TagUsers>, check: Boolean) {
        // A host that is not an OnUserChangedListener hears nothing, but the local set has already
        // changed.
        val host = activity as? OnUserChangedListener ?: return
        if (check) host.onUsersAdded(users) else host.onUsersRemoved(users)
    }

    override fun initView(rootView: View) {
        val recyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(rootView.context)
        recyclerView.adapter = mAdapter
        val emptyView = rootView.findViewById<View>(R.id.emptyView)
        recyclerView.setEmptyView(emptyView)
        // The empty view starts hidden while the first page is still loading.
        emptyView.visibility = View.GONE
    }

    override fun initViewModel() {
        // Scoped to the activity, so every page of the pager shares this ViewModel and its
        // usersPageData.
        viewModel = ViewModelProviders.of(requireActivity()).get(UsersViewModel::class.java)
        viewModel.usersPageData.observe(this, Observer { page ->
            if (!awaiting || page == null || viewModel.pageTag != tagName) return@Observer
            awaiting = false
            loaded = true
            mAdapter.replaceUsers(page.data, selected.toList())
        })
    }

    override fun onResume() {
        super.onResume()
        // Both flags guard against a second request: none while one is pending, none once a page
        // has loaded.
        if (!loaded && !awaiting) {
            awaiting = true
            viewModel.loadUsersByTag(tagName)
        }
    }

    /**
     * Called for picks made on other pages: selected changes even before the view exists, while
     * the adapter is updated only once the fragment is added and the adapter is initialized.
     */
    fun addUsers(users: List<TagUsers>) {
        selected.addAll(users)
        if (isAdded && ::mAdapter.isInitialized) mAdapter.selectUsers(users)
    }

    fun removeUsers(users: List<TagUsers>) {
        selected.removeAll(users)
        if (isAdded && ::mAdapter.isInitialized) mAdapter.deselectUsers(users)
    }

    /**
     * Counts from the adapter, so it is 0 before initViews has run.
     */
    fun selectedCount(): Int = if (::mAdapter.isInitialized) mAdapter.getSelectedCount() else 0

    fun setChecked(checked: Boolean) {
        if (::mAdapter.isInitialized) mAdapter.selectAll(checked)
    }

    fun isChecked(): Boolean = ::mAdapter.isInitialized && mAdapter.isAllSelected

    companion object {
        private const val ARG_TAG = "tagName"
        private const val ARG_SELECTED = "selected"
        private const val ARG_REMOVABLE = "removable"

        /**
         * The selection is copied into an ArrayList because putParcelableArrayList takes an
         * ArrayList.
         */
        fun newInstance(tagName: String, selected: List<TagUsers>, removable: Boolean) =
            SelectUsersPagerFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TAG, tagName)
                    putParcelableArrayList(ARG_SELECTED, ArrayList(selected))
                    putBoolean(ARG_REMOVABLE, removable)
                }
            }
    }
}
