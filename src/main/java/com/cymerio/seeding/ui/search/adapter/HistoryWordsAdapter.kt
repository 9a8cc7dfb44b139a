/*
 * Lists history words as rows and passes a tap or long press, with that row's word, to one
 * listener. Each bind attaches fresh handlers that read the listener only when clicked, so it may
 * be set before or after data arrives.
 */
package com.cymerio.seeding.ui.search.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class HistoryWordsAdapter : RecyclerView.Adapter<HistoryViewHolder>() {

    private var wordsListener: OnClickWordsListener? = null
    private val words: MutableList<String> = mutableListOf()

    override fun getItemCount(): Int {
        return words.size
    }

    /**
     * Copies the items into the adapter's own list, so later edits to the caller's list show only
     * after another setData call, which redraws every row.
     */
    fun setData(wordsList: List<String>) {
        words.clear()
        words.addAll(wordsList)
        notifyDataSetChanged()
    }

    fun setOnClickWordsListener(listener: OnClickWordsListener) {
        wordsListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_search_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val word = words[position]
        holder.wordsView.text = word
        holder.wordsView.setOnClickListener {
            wordsListener?.onWordClick(word)
        }
        holder.wordsView.setOnLongClickListener {
            wordsListener?.onWordLongClick(word)
            // The long click counts as handled only when a listener is set
            wordsListener != null
        }
    }

}
