/*
 * Lists suggested words for the keyword being typed and starts a search when one is tapped. The
 * owner pushes each keyword change into onKeywordChanged, which either clears the list or asks
 * this fragment's own SearchViewModel for suggestions; results return through the suggestions
 * observer set in initData.
 */
package com.cymerio.seeding.ui.search

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.search.adapter.OnClickKeywordListener
import com.cymerio.seeding.ui.search.adapter.SuggestionWordsAdapter

class SuggestionFragment : BaseFragment() {
    private lateinit var viewModel: SearchViewModel
    private lateinit var recyclerView: RecyclerView
    private val adapter = SuggestionWordsAdapter()

    override fun getLayoutId(): Int {
        return R.layout.search_suggestion_fragment
    }

    override fun initView(rootView: View) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@SuggestionFragment.adapter
            layoutManager = LinearLayoutManager(context)
            // Only the change to DRAGGING acts, so a user-started drag closes the keyboard while
            // settling or going idle does not.
            addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                        //隐藏键盘
                        ImeUtil.hideKeyboard(activity)
                    }
                }
            })
        }
        this.recyclerView = recyclerView
    }

    override fun initData() {
        super.initData()
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it is a separate
        // instance from the one the recommend fragment gets.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        viewModel.suggestions.observe(this, Observer { words->
            adapter.setData(words)
        })
        adapter.setOnClickKeywordListener(object : OnClickKeywordListener{
            override fun onKeywordClick(keyword: String) {
                notifySearch(keyword)
            }
        })
    }

    private fun notifySearch(keyword:String) {
        val activity = activity
        if (activity is OnSearchActionListener){
            activity.performSearch(keyword)
        }
    }

    fun onKeywordChanged(keyword:String) {
        // A keyword change that arrives while the fragment is not added is dropped.
        if (!isAdded){
            return
        }
        // The adapter gets the keyword before any new list, even when it is empty; an empty
        // keyword clears the list locally without a request.
        adapter.setKeyword(keyword)
        if (keyword.isEmpty()){
            adapter.setData(emptyList())
        } else {
            viewModel.fetchSuggestions(keyword)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
