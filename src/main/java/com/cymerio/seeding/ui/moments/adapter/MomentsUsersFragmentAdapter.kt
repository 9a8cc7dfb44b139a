/*
 * Pages a ViewPager by tag group, with one MomentsUserPagerFragment per group, all sharing one set
 * of selected users. Each page fragment is kept by position when it is created, so user-change
 * events, clearSelection and updateUsers can reach every page that already exists. setGroups or
 * updateUsers must supply groups before any pages are requested.
 */
package com.cymerio.seeding.ui.moments.adapter

import android.util.SparseArray
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.cymerio.seeding.ui.moments.MomentsUserPagerFragment
import com.cymerio.seeding.ui.sendassitant.OnUserChangedListener
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.utils.addUsers

class MomentsUsersFragmentAdapter(fm: FragmentManager, private val selectable: Boolean) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), OnUserChangedListener {

    private val groups = mutableListOf<TagGroup>()
    /**
     * Filled only in getItem, keyed by page position; entries are never removed here.
     */
    private val fragments = SparseArray<MomentsUserPagerFragment>()
    /**
     * A set, so a user added twice is counted once in getSelectedCount.
     */
    private val selectedUsers = mutableSetOf<TagUsers>()

    override fun onUsersAdded(users: List<TagUsers>) {
        selectedUsers.removeAll(users)
        (0 until fragments.size()).forEach {
            fragments.valueAt(it).onUsersAdded(users)
        }
    }

    override fun onUsersRemoved(users: List<TagUsers>) {
        selectedUsers.addAll(users)
        (0 until fragments.size()).forEach {
            fragments.valueAt(it).onUsersRemoved(users)
        }
    }

    /**
     * Removes every selected user from each group's user list, empties the selection, then asks
     * each created page to refresh.
     */
    fun clearSelection() {
        groups.forEach { group ->
            val removed = group.users.filter { selectedUsers.contains(it) }
            val tmp = group.users.toMutableList()
            tmp.removeAll(removed)
            group.updateUsers(tmp)
        }
        selectedUsers.clear()
        (0 until fragments.size()).forEach {
            fragments.valueAt(it).refreshAdapter()
        }
    }

    fun setGroups(list: List<TagGroup>) {
        groups.clear()
        groups.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = groups.size

    override fun getPageTitle(position: Int): CharSequence? {
        return groups[position].countName
    }

    /**
     * A new fragment gets a copy of the current selection, and it replaces any earlier fragment
     * stored at the same position.
     */
    override fun getItem(position: Int): MomentsUserPagerFragment {
        val fragment = MomentsUserPagerFragment.newInstance(
            groups[position].users,
            selectedUsers.toList(),
            selectable
        )
        fragments.put(position, fragment)
        return fragment
    }


    fun getSelectedUsers(): List<TagUsers> {
        return selectedUsers.toList()
    }

    fun getSelectedCount() = selectedUsers.size

    /**
     * Merges the users into the groups through addUsers, then gives each created page the users of
     * the group at its stored position.
     */
    fun updateUsers(users: List<TagUsers>) {
        val newGroups = groups.addUsers(users)
        groups.clear()
        groups.addAll(newGroups)
        (0 until fragments.size()).forEach {
            val index = fragments.keyAt(it)
            val fragment = fragments.valueAt(it)
            fragment.setUserList(groups[index].users)
        }
        notifyDataSetChanged()
    }
}
