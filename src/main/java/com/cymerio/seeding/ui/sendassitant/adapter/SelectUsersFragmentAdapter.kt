/*
 * Feeds a ViewPager with one SelectUsersPagerFragment per tag group and keeps one shared set of
 * selected users in step across those pages. getItem builds each page from a snapshot of the
 * current selection and caches it by position. Later changes from addUser, onUsersAdded and
 * onUsersRemoved update the set and are pushed to every cached page. getCount stays 0 until
 * setTagGroups supplies groups.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.util.SparseArray
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.cymerio.seeding.ui.sendassitant.OnUserChangedListener
import com.cymerio.seeding.ui.sendassitant.SelectUsersPagerFragment
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

// 从粉丝中直接选择Adapter
class SelectUsersFragmentAdapter(fm: FragmentManager, private val multiSelect : Boolean) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), OnUserChangedListener {
    // 将被显示的分组列表
    private val tagGroups = mutableListOf<TagGroup>()

    // 选中用户项
    private val selectedUsers = mutableSetOf<TagUsers>()

    // fragment缓存
    private val pagerFragments = SparseArray<SelectUsersPagerFragment>()

    override fun getCount(): Int = tagGroups.size

    // Pages are rebuilt after the group list changes, so the cache is filled again by getItem.
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? = tagGroups[position].countName

    override fun getItem(position: Int): SelectUsersPagerFragment {
        val group = tagGroups[position]
        // The fragment receives a copy of the selection at creation, and later changes reach it
        // only through the cache.
        val fragment = SelectUsersPagerFragment.newInstance(group.tagName, selectedUsers.toList(), multiSelect)
        pagerFragments.put(position, fragment)
        return fragment
    }

    /**
     * 添加已选中的用户
     */
    fun addUsers(users: List<TagUsers>) {
        selectedUsers.addAll(users)
    }

    /**
     * Returns the index of a group whose isAllTag() is true, or -1 if there is none.
     * return@forEachIndexed only skips to the next item, so with several matches the last index is
     * returned. In every case the user is added to the set and to all cached pages.
     */
    fun addUser(user: TagUsers) : Int {
        var pos = -1
        tagGroups.forEachIndexed { index, tagGroup ->
            if (tagGroup.isAllTag()) {
                pos = index
                return@forEachIndexed
            }
        }
        selectedUsers.add(user)
        pagerFragments.forEach { _, value ->
            value.addUsers(listOf(user))
        }
        return pos
    }

    /**
     * 颗粒用户被添加
     */
    override fun onUsersAdded(users: List<TagUsers>) {
        // Since this is a set, equal users already selected are not stored twice.
        selectedUsers.addAll(users)
        pagerFragments.forEach { _, fragment ->
            fragment.addUsers(users)
        }
    }

    /**
     * 颗粒用户被移除
     */
    override fun onUsersRemoved(users: List<TagUsers>) {
        selectedUsers.removeAll(users)
        pagerFragments.forEach { _, fragment ->
            fragment.removeUsers(users)
        }
    }

    fun getSelectedUsers(): List<TagUsers> {
        return selectedUsers.toList()
    }

    /**
     * 指定选中人数至少为[from]人的分组名称
     */
    fun getTagNamesAtLeast(from: Int): List<String> {
        val tags = mutableListOf<String>()
        // Only pages already created and cached are checked. Each key is a page position and is
        // used to look up the group's name.
        pagerFragments.forEach { key, value ->
            if (value.selectedCount() >= from) {
                tags.add(tagGroups[key].tagName)
            }
        }
        return tags.toList()
    }

    // 设置被显示分组列表
    fun setTagGroups(groups: List<TagGroup>) {
        // The fragment cache is cleared here, so cached positions only refer to the new groups.
        pagerFragments.clear()
        tagGroups.clear()
        tagGroups.addAll(groups)
        notifyDataSetChanged()
    }

    fun setPageChecked(checked: Boolean, position: Int) {
        // Does nothing for a page with no cached fragment, such as one not yet created or one
        // dropped when setTagGroups cleared the cache.
        val fragment = pagerFragments[position]
        fragment?.setChecked(checked)
    }

    fun isPageChecked(position: Int): Boolean {
        // Reports false when the page has no cached fragment.
        val fragment = pagerFragments[position]
        return fragment?.isChecked() ?: false
    }

    private inline fun <T> SparseArray<T>.forEach(action: (Int, T) -> Unit) {
        // Visits entries by index in ascending key order, passing each key with its value.
        for (i in 0 until size()) action(keyAt(i), valueAt(i))
    }

    fun indexOfGroup(group: TagGroup): Int {
        // Matches by TagGroup equality and returns -1 when the group is absent.
        return tagGroups.indexOf(group)
    }
}
