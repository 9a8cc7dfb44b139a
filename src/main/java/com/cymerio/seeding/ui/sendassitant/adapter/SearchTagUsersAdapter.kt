/*
 * Shows search results as one flat list with a user section and a tag group section, each led by a
 * category header. When both sections are present, a spacer row separates them. getItemCount,
 * getItemViewType and onBindViewHolder share one position layout, and binding maps each position
 * back into users or groups with matching offsets. setData and clear replace both lists and
 * refresh every row. setKeyword only stores the text that later binds highlight, so it should be
 * called before setData.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.highlightText
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

// 标签搜索Adapter
class SearchTagUsersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 搜索用户结果
    private var users =  mutableListOf<TagUsers>()
    // 搜索标签结果
    private val groups = mutableListOf<TagGroup>()
    /**
     * Resolved once from the application context when the adapter is built, then passed to
     * highlightText on every bind.
     */
    private val primaryColor = ContextCompat.getColor(RuntimeInfo.getAppContext(), R.color.colorPrimary)
    private var keyword = String.empty()
    private var listener: OnClickTagListener? = null

    /**
     * Example: 3 users and 2 groups give 1 header + 3 users + 1 spacer + 1 header + 2 groups = 8
     * rows. Groups alone give 1 + groups, users alone give 1 + users, and both empty give 0.
     */
    override fun getItemCount(): Int {
        if (users.isEmpty()) {
            if (groups.isEmpty()) {
                return 0
            }
            return 1 + groups.size
        }
        if (groups.isNotEmpty()) {
            return 1 + users.size + 1 + 1 + groups.size
        }
        return 1 + users.size
    }

    /**
     * Types are 0 header, 1 user, 2 tag group and 3 spacer. With 3 users, 0 is the user header, 1
     * to 3 are users, 4 is the spacer, 5 is the tag header and 6 on are groups. With no users, 0
     * is the tag header and the rest are groups.
     */
    override fun getItemViewType(position: Int): Int {
        val usersSize = users.size
        if (usersSize > 0) {
            if (position == 0) {
                return 0
            }
            if (position == usersSize + 2) {
                return 0
            }
            if (position == usersSize + 1) {
                return 3
            }
            if (position <= usersSize + 2) {
                return 1
            }
        } else {
            if (position == 0) {
                return 0
            }
        }
        return 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            // Position 0 with users present is the user header. The other header, at users.size +
            // 2 or at 0 when there are no users, is the tag header.
            0 -> {
                (holder as SearchCategoryHolder).titleText.setText(
                        if (users.isNotEmpty() && position == 0)
                            R.string.assistant_search_category_user
                        else
                            R.string.assistant_search_category_tag)
            }
            1 -> {
                // User rows begin right after the header, so position 1 maps to users[0].
                val user = users[position - 1]
                val userHolder = holder as SearchTagUsersHolder
                userHolder.name.text = user.name.highlightText(keyword, primaryColor)
                // The listener is read at click time, so clicks before setListener do nothing.
                // Each bind replaces the recycled holder's earlier handler.
                userHolder.choseBtn.setOnClickListener { listener?.onTagUserClick(user) }
            }
            2 -> {
                // Groups start after the tag header: at 1 without users, otherwise at users.size +
                // 3. With 3 users, position 6 maps to groups[0].
                var index = 1
                if (users.size != 0)
                    index += users.size + 2
                val tag = groups[position - index]
                val holderGroup = holder as SearchTagGroupHolder
                holderGroup.name.text = tag.countName
                holderGroup.tip.text = String.format("包含：%s", keyword)
                        .highlightText(keyword, primaryColor)
                holderGroup.choseBtn.setOnClickListener { listener?.onTagGroupClick(tag) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_tag_category, parent, false)
                SearchCategoryHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_tag_user, parent, false)
                SearchTagUsersHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_tag_group, parent, false)
                SearchTagGroupHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_tag_space_13, parent, false)
                SearchTagSpaceHolder(view)
            }
        }
    }

    fun setData(userList: List<TagUsers>, tagList: List<TagGroup>) {
        users.clear()
        users.addAll(userList)
        groups.clear()
        groups.addAll(tagList)
        notifyDataSetChanged()
    }

    fun clear() {
        users.clear()
        groups.clear()
        notifyDataSetChanged()
    }

    fun setListener(listener: OnClickTagListener) {
        this.listener = listener
    }

    /**
     * Rows already shown are not refreshed, so the keyword appears only on later binds.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }
}
