/*
 * Pages groups of users, one MomentsUserPagerFragment per tag group titled with its countName. The
 * adapter owns the groups and the selected users. It keeps each fragment it creates, by page
 * index, to push updates, selection changes and removals to them.
 */
package com.cymerio.qassistant.ui.moments.adapter

import android.util.SparseArray
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.cymerio.qassistant.ui.moments.MomentsUserPagerFragment
import com.cymerio.qassistant.ui.sendassitant.OnUserChangedListener
import com.cymerio.qassistant.ui.sendassitant.model.TagGroup
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers
import com.cymerio.qassistant.utils.mergeTagGroups

class MomentsUsersFragmentAdapter(
    fm: FragmentManager,
    private val multiSelect: Boolean
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT),
    OnUserChangedListener {

    private val selectedUsers = mutableSetOf<TagUsers>()
    private val fragments = SparseArray<MomentsUserPagerFragment>()
    private val tagGroups = mutableListOf<TagGroup>()

    override fun getCount(): Int = tagGroups.size

    override fun getPageTitle(position: Int): CharSequence? {
        return tagGroups[position].countName
    }

    /**
     * Each new page gets a snapshot of the current selection, so later selection changes reach it
     * only through the calls below.
     */
    override fun getItem(i: Int): MomentsUserPagerFragment {
        val fragment = MomentsUserPagerFragment.newInstance(tagGroups[i].users, selectedUsers.toList(), multiSelect)
        fragments.put(i, fragment)
        return fragment
    }

    fun getSelectedCount(): Int = selectedUsers.size

    fun getSelectedUsers(): List<TagUsers> = selectedUsers.toList()

    fun updateUsers(users: List<TagUsers>) {
        // Merged with the current groups before the list is replaced; each cached fragment then
        // gets the users of the group at its own page index.
        val tagGroups = mergeTagGroups(tagGroups, users)
        this.tagGroups.clear()
        this.tagGroups.addAll(tagGroups)
        for (i in 0 until fragments.size()) {
            val key = fragments.keyAt(i)
            fragments.valueAt(i).replaceUsers(this.tagGroups[key].users)
        }
        notifyDataSetChanged()
    }

    fun setTagGroups(tagGroups: List<TagGroup>) {
        this.tagGroups.clear()
        this.tagGroups.addAll(tagGroups)
        notifyDataSetChanged()
    }

    /**
     * Drops the given users from the selection and tells every cached page to unselect them.
     */
    override fun onUsersSelected(users: List<TagUsers>) {
        selectedUsers.removeAll(users)
        for (i in 0 until fragments.size()) {
            fragments.valueAt(i).unselectUsers(users)
        }
    }

    /**
     * Adds the given users to the selection and marks them selected on every cached page.
     */
    override fun onUsersRemoved(users: List<TagUsers>) {
        selectedUsers.addAll(users)
        for (i in 0 until fragments.size()) {
            fragments.valueAt(i).selectUsers(users)
        }
    }

    /**
     * Deletes every selected user from each group it appears in, then empties the selection and
     * clears every cached page's users.
     */
    fun removeSelectedUsers() {
        tagGroups.forEach { tagGroup: TagGroup ->
            val removeUsers = tagGroup.users.filter({ tagUsers: TagUsers -> selectedUsers.contains(tagUsers) })
            tagGroup.updateUsers(tagGroup.users.toMutableList().apply { this.removeAll(removeUsers) })
        }
        selectedUsers.clear()
        for (i in 0 until fragments.size()) {
            fragments.valueAt(i).clearUsers()
        }
    }
}
