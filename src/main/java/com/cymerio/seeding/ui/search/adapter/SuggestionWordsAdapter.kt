/*
 * Lists suggestion words, passing each word to highlightText with the current keyword and a fixed
 * grey, and reports a tap on a row to one listener. setKeyword only stores the keyword, and rows
 * take it when next bound. Call it before setData so that setData's full refresh rebinds every row
 * with the new keyword.
 */
package com.cymerio.seeding.ui.search.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.highlightText
import com.cymerio.seeding.R

class SuggestionWordsAdapter : RecyclerView.Adapter<SuggestionViewHolder>() {

    private var keywordListener: OnClickKeywordListener? = null
    private val words: MutableList<String> = mutableListOf()

    private var keyword = String.empty
    private val highlightColor = Color.parseColor("#acacac")

    override fun getItemCount(): Int {
        return words.size
    }

    fun setData(wordsList: List<String>) {
        words.clear()
        words.addAll(wordsList)
        notifyDataSetChanged()
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_search_words, parent, false)
        return SuggestionViewHolder(view)
    }

    fun setOnClickKeywordListener(listener: OnClickKeywordListener) {
        keywordListener = listener
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val word = words[position]
        holder.wordsView.text = word.highlightText(keyword, highlightColor)
        // The click is set on the whole row here, while the history list sets it only on its text
        // view.
        holder.itemView.setOnClickListener {
            keywordListener?.onKeywordClick(word)
        }
    }

}
