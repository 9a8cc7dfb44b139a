/*
 * Pages through tag groups, one page per group titled with its count name, and keeps a single set
 * of selected users shared by every page. Each page fragment gets a copy of the set when it is
 * created and is recorded by its position. Selection changes from a page come back through
 * OnUserChangedListener, update the set and are pushed to every recorded fragment, so all pages
 * show the same selection.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.util.SparseArray

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cymerio.qassistant.ui.sendassitant.OnUserChangedListener
import com.cymerio.qassistant.ui.sendassitant.SelectUsersPagerFragment
import com.cymerio.qassistant.ui.sendassitant.model.TagGroup
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

/**
 * 多选的adapter，添加的时候直接添加到各个item
 */
class SelectUsersFragmentAdapter(fragmentManager: FragmentManager,
                                 private val multiSelect: Boolean) :
        FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT),
        OnUserChangedListener {
    private val tagGroups = mutableListOf<TagGroup>()
    /**
     * Holds every fragment made by getItem, keyed by its page position; a page made again replaces
     * its entry.
     */
    private val fragments = SparseArray<SelectUsersPagerFragment>()
    /**
     * A set, so a user added twice is kept once.
     */
    private val selectedUsers = mutableSetOf<TagUsers>()

    fun setTagGroups(list: List<TagGroup>) {
        tagGroups.clear()
        tagGroups.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return tagGroups.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tagGroups[position].countName
    }

    override fun getItem(position: Int): SelectUsersPagerFragment {
        // The fragment starts from a snapshot of the current selection; later changes reach it
        // only through the recorded fragments.
        return SelectUsersPagerFragment.newInstance(tagGroups[position].tagName, selectedUsers.toList(), multiSelect).apply {
            fragments.put(position, this)
        }
    }

    /**
     * Adds to the set without informing existing fragments, so only pages created afterwards start
     * with these users.
     */
    fun addUsers(users: List<TagUsers>) {
        selectedUsers.addAll(users)
    }

    override fun onUsersRemoved(users: List<TagUsers>) {
        selectedUsers.removeAll(users)
        fragments.run {
            for (i in 0 until this.size()) {
                this.valueAt(i).removeSelectedUsers(users)
            }
        }
    }

    override fun onUsersSelected(users: List<TagUsers>) {
        selectedUsers.addAll(users)
        fragments.run {
            for (i in 0 until this.size()) {
                this.valueAt(i).addSelectedUsers(users)
            }
        }
    }

    fun addUser(user: TagUsers): Int {
        // Ends as the index of the last group marked as all-tag, or -1 when no group is.
        var allTagIndex = -1
        run {
            tagGroups.forEachIndexed { index, tags ->
                if (tags.isAllTag) {
                    allTagIndex = index
                }
            }
        }
        selectedUsers.add(user)
        fragments.run {
            for (i in 0 until this.size()) {
                this.valueAt(i).addSelectedUsers(listOf(user))
            }
        }
        return allTagIndex
    }

    fun isAllSelected(position: Int): Boolean {
        // Returns false when the page at this position has no recorded fragment.
        return fragments[position]?.isAllSelected() ?: false
    }

    fun setAllSelected(allSelected: Boolean, position: Int) {
        fragments[position]?.setAllSelected(allSelected)
    }

    /**
     * Checks only pages that have recorded fragments, reading each group index from the key. With
     * threshold 1 and pages 0 and 2 holding 3 and 0 selections, only the tag name of group 0 is
     * returned.
     */
    fun getTagNamesAtLeast(threshold: Int): List<String> = mutableListOf<String>().apply {
        fragments.run {
            for (i in 0 until this.size()) {
                val tagGroupPosition = this.keyAt(i)
                if (this.valueAt(i).selectedCount() >= threshold) {
                    add(tagGroups[tagGroupPosition].tagName)
                }
            }
        }
    }.toList()

    fun indexOfTagGroup(user: TagGroup): Int {
        // Matches by equality and returns -1 when the group is not in the list.
        return tagGroups.indexOf(user)
    }

    fun getSelectedUsers() = selectedUsers.toList()
}
