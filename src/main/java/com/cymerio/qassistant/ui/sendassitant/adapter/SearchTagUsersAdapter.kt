/*
 * Shows search results as one flat list: a header and the matching users, then a spacer, a second
 * header and the matching tag groups, with the search keyword highlighted. setData replaces both
 * lists and redraws. getItemCount and getItemViewType derive the row layout from the two list
 * sizes, and onBindViewHolder maps a position back to a list index using the same offsets.
 * Choose-button clicks go to the listener set through setTagListener, and are ignored until one is
 * set.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.highlightKeyword
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.sendassitant.model.TagGroup
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

class SearchTagUsersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val users = mutableListOf<TagUsers>()
    private val tagGroups = mutableListOf<TagGroup>()
    private var tagListener: OnClickTagListener? = null
    /**
     * Resolved once from the application context when the adapter is built, then used for every
     * highlight.
     */
    private val highlightColor = ContextCompat.getColor(RuntimeInfo.app(), R.color.main_theme_color)
    private var keyword = String.empty()

    /**
     * Types are 0 header, 1 user, 2 tag group and 3 spacer. With 2 users, position 0 is a header,
     * 1 and 2 are users, 3 is the spacer, 4 is a header and 5 onward are groups. Without users, 0
     * is the header and every later row is a group.
     */
    override fun getItemViewType(position: Int): Int {
        return if (users.isNotEmpty()) {
            if (position == 0 || position == users.size + 2) 0
            else if (position == users.size + 1) 3
            else if (position > users.size + 2) 2
            else 1
        } else {
            if (position == 0) 0
            else 2
        }
    }

    /**
     * Header and spacer rows are counted only for lists that have items. 2 users and 3 groups give
     * 8 rows; 2 users and no groups give 3; no users and 3 groups give 4; both empty give 0.
     */
    override fun getItemCount() = when {
        users.isNotEmpty() && tagGroups.isNotEmpty() -> 3 + users.size + tagGroups.size
        tagGroups.isEmpty() -> if (users.isEmpty()) 0 else 1 + users.size
        else -> 1 + tagGroups.size
    }

    fun setData(userList: List<TagUsers>, tagList: List<TagGroup>) {
        users.clear()
        users.addAll(userList)

        tagGroups.clear()
        tagGroups.addAll(tagList)
        notifyDataSetChanged()
    }

    /**
     * Stores the keyword without notifying, so it appears only in rows bound afterwards, such as
     * after setData.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tag_category, parent, false)
            SearchCategoryHolder(itemView)
        } else if (viewType == 1) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tag_user, parent, false)
            SearchTagUsersHolder(itemView)
        } else if (viewType == 2) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tag_group, parent, false)
            SearchTagGroupHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tag_space_13, parent, false)
            SearchTagSpaceHolder(itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        if (itemType == 0) {
            val categoryHolder = holder as SearchCategoryHolder
            // The header at 0 gets the people label only when users exist; every other header gets
            // the tag label.
            val title = if (users.isNotEmpty() && position == 0) R.string.main_search_tag_label_people else R.string.main_search_tag_label_tag
            categoryHolder.titleTv.setText(title)
        } else if (itemType == 1) {
            // User rows start right after the header, so position 1 is users[0].
            val user = users[position - 1]
            val usersHolder = holder as SearchTagUsersHolder
            usersHolder.nameText.text = highlightKeyword(user.name, keyword, highlightColor)
            usersHolder.choseButton.setOnClickListener {
                tagListener?.onTagUserClick(user)
            }
        } else if (itemType == 2) {
            // Counts the rows before the first group: one header without users, or header, users,
            // spacer and header with them. With 2 users, position 5 maps to tagGroups[0].
            val spaceSize = if (users.isEmpty()) 1 else 3 + users.size
            val group = tagGroups[position - spaceSize]
            val groupHolder = holder as SearchTagGroupHolder
            groupHolder.nameText.text = group.countName

            // The tip line is built from the keyword, and then the keyword is highlighted inside
            // it.
            val tipText = String.format("包含：%s", keyword)
            groupHolder.tipText.text = highlightKeyword(tipText, keyword, highlightColor)
            groupHolder.choseButton.setOnClickListener {
                tagListener?.onTagGroupClick(group)
            }
        }
    }

    fun clear() {
        users.clear()
        tagGroups.clear()
        notifyDataSetChanged()
    }

    fun setTagListener(listener: OnClickTagListener) {
        this.tagListener = listener
    }

}
