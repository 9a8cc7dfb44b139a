/*
 * Lists topic search results with an action button on each row, and can put a row first that
 * offers to create the typed keyword as a new topic. Keyword, added topics and search mode are set
 * by plain setters that do not redraw, so setKeyword must come before setData for the create row
 * and the highlighting to use it. Rows with count -1 are create rows and send their text to
 * onKeywordClick; other rows go to onTopicClick, and their button is disabled when the topic is
 * already added.
 */
package com.cymerio.seeding.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.highlightText
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.TopicModel

class SeedingTopicAdapter : RecyclerView.Adapter<TopicViewHolder>() {
    private var listener: OnClickTopicListener? = null
    private val topics = mutableListOf<TopicModel>()
    private var searchMode: Boolean = false
    private var keyword: String = String.empty
    /**
     * Exact names of topics already chosen; rows with a name in this list show a disabled "added"
     * button.
     */
    private var addedTopics: List<String> = emptyList()
    /**
     * The color is read once from the application context when the adapter is built.
     */
    private val highlightColor = RuntimeInfo.appContext.getSupportColor(R.color.colorPrimary)

    fun setAddedTopics(topicList: List<String>) {
        addedTopics = topicList
    }

    override fun getItemCount(): Int = topics.size

    fun setData(list: List<TopicModel>) {
        topics.clear()

        // Offer to create the typed keyword as a new topic when no result matches it exactly
        if (keyword.isNotBlank()) {
            // Example: keyword "cat" with results "catnip" and "cats" gives rows "cat" (-1),
            // "catnip", "cats"; if "cat" itself is among the results, no extra row is added. The
            // match is exact and case-sensitive.
            val origKeywords = list.map { it.topic }
            if (!origKeywords.contains(keyword)) {
                topics.add(TopicModel(keyword, -1))
            }
        }

        addTopics(list)
    }

    fun setKeyword(text: String) {
        keyword = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_seeding_topic, parent, false)
        return TopicViewHolder(view)
    }

    fun setSearchMode(searchMode: Boolean) {
        this.searchMode = searchMode
    }

    /**
     * Appends without the create-row check, so loading more results keeps any existing leading
     * row.
     */
    fun addTopics(list: List<TopicModel>) {
        topics.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnClickTopicListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = topics[position]
        holder.nameView.text = topic.topic.highlightText(keyword, highlightColor)
        // The -1 case is checked first, so a create row never shows as added, even when its text
        // is in addedTopics.
        if (topic.count == -1) {
            holder.actionButton.setText(R.string.seeding_create_topic)
            holder.actionButton.isEnabled = true
        } else if (addedTopics.contains(topic.topic)) {
            holder.actionButton.setText(R.string.seeding_added_topic)
            holder.actionButton.isEnabled = false
        } else {
            holder.actionButton.setText(R.string.seeding_add_topic)
            holder.actionButton.isEnabled = true
        }
        holder.actionButton.setOnClickListener {
            if (topic.count == -1) {
                listener?.onKeywordClick(topic.topic)
            } else {
                listener?.onTopicClick(topic)
            }
        }
    }
}
