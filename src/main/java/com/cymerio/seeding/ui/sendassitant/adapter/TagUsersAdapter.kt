/*
 * Shows a list of users in a RecyclerView as clickable text items and tracks which of them are
 * selected. The adapter keeps three collections that every method reads: the shown users, the set
 * of selected users, and disabled users that are drawn as selected but cannot be clicked. Callers
 * load rows with setData, replaceUsers or appendUsers and change selection in bulk with selectAll,
 * selectUsers, deselectUsers or removeSelectedUsers, and each bulk change redraws through
 * notifyDataSetChanged. A click on a row changes the set and that row's view directly, then
 * reports the new state to the listener.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

/**
 * isDeleteMode chooses which row layout is inflated; selectable set to false draws every row
 * disabled and selected, with no click handler.
 */
class TagUsersAdapter(
    private val isDeleteMode: Boolean = false,
    private val selectable: Boolean = true
) : RecyclerView.Adapter<TagUsersViewHolder>() {

    private var clickListener: OnClickUserListener? = null
    private val userList = mutableListOf<TagUsers>()
    /**
     * Membership uses TagUsers equality, so duplicates collapse; replaceUsers clears only
     * userList, so earlier selections stay in this set.
     */
    private val selectedUsers = mutableSetOf<TagUsers>()

    // Users shown as selected that cannot be toggled
    private var disabledUsers = listOf<TagUsers>()

    val isAllSelected: Boolean
        get() {
            // Disabled users are subtracted from the total: 10 users with 2 disabled and 8
            // selected gives true; an empty list always gives false.
            return userList.isNotEmpty() && userList.size - disabledUsers.size == selectedUsers.size
        }

    fun setClickListener(listener: OnClickUserListener) {
        this.clickListener = listener
    }

    /**
     * Only stores the reference and does not redraw, so the change appears at the next bind.
     */
    fun setDisabledUsers(list: List<TagUsers>) {
        this.disabledUsers = list
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    fun setData(list: List<TagUsers>) {
        replaceUsers(list, emptyList())
    }

    /**
     * Users are added at the end, and only those in sSourceList that also appear in list are
     * preselected.
     */
    fun appendUsers(list: List<TagUsers>, sSourceList: List<TagUsers>) {
        userList.addAll(list)
        if (sSourceList.isNotEmpty()) {
            selectedUsers.addAll(sSourceList.filter { list.contains(it) })
        }
        notifyDataSetChanged()
    }

    /**
     * setData calls this with an empty sSourceList, so no new users are preselected.
     */
    fun replaceUsers(list: List<TagUsers>, sSourceList: List<TagUsers>) {
        userList.clear()
        appendUsers(list, sSourceList)
    }

    fun getSelectedCount(): Int {
        return selectedUsers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagUsersViewHolder {
        return if(isDeleteMode) {
            TagUsersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_tag_del_users, parent, false))
        } else {
            TagUsersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_tag_users, parent, false))
        }
    }

    /**
     * With no disabled users this returns userList itself, not a copy.
     */
    fun getSelectableUsers(): List<TagUsers> {
        return if (disabledUsers.isNotEmpty()) {
            userList.filter { !disabledUsers.contains(it) }
        } else {
            userList
        }
    }

    /**
     * Deselecting clears the whole set. The listener gets a copy of the selectable users and the
     * flag before the full redraw.
     */
    fun selectAll(selected: Boolean) {
        val users = getSelectableUsers()

        if (selected) {
            selectedUsers.addAll(users)
        } else {
            selectedUsers.clear()
        }
        clickListener?.onUsersChecked(users.toList(), selected)
        notifyDataSetChanged()
    }

    /**
     * Only adds users that are shown and not yet selected, redraws only if something changed, and
     * does not call the listener.
     */
    fun selectUsers(users: List<TagUsers>) {
        var changed = false
        users.forEach {
            if (userList.contains(it) && !selectedUsers.contains(it)) {
                selectedUsers.add(it)
                changed = true
            }
        }

        if(changed) notifyDataSetChanged()
    }

    /**
     * Does not check whether the user is shown, and does not call the listener.
     */
    fun deselectUsers(users: List<TagUsers>) {
        var changed = false
        users.forEach {
            if (selectedUsers.contains(it)) {
                selectedUsers.remove(it)
                changed = true
            }
        }
        if(changed) notifyDataSetChanged()
    }

    /**
     * Takes every shown user that is selected out of the list and empties the set; if nothing was
     * taken out, the set and the view stay as they were.
     */
    fun removeSelectedUsers() {
        val list = userList.filter { selectedUsers.contains(it) }
        if (userList.removeAll(list)) {
            selectedUsers.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * The row state comes from the adapter flags and sets, so a recycled view is fully reset on
     * each bind.
     */
    override fun onBindViewHolder(holder: TagUsersViewHolder, position: Int) {
        val user = userList[position]
        holder.tagUserText.text = user.name
        if (selectable && !disabledUsers.contains(user)) {
            holder.tagUserText.isEnabled = true
            holder.tagUserText.isSelected = selectedUsers.contains(user)
            // The view state is toggled first; the listener receives the state after the click.
            holder.tagUserText.setOnClickListener {
                // Reads the view's own isSelected state, then flips both the set and the view. For
                // example, clicking a selected row removes the user and calls onUserChecked(user,
                // false) without a full redraw.
                if (it.isSelected) {
                    selectedUsers.remove(user)
                    it.isSelected = false
                } else {
                    selectedUsers.add(user)
                    it.isSelected = true
                }
                clickListener?.onUserChecked(user, it.isSelected)
            }
        } else {
            holder.tagUserText.isEnabled = false
            holder.tagUserText.isSelected = true
        }
    }
}
