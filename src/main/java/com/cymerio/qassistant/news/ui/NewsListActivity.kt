/*
 * The RecyclerView is set up with the adapter first; then the activity's NewsViewModel is fetched,
 * its full list is observed into the adapter, and the one-time load is started.
 */
package com.cymerio.qassistant.news.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.qassistant.R
import com.cymerio.qassistant.news.adapter.NewsMsgListAdapter
import com.cymerio.qassistant.news.viewmodel.NewsViewModel

/**
 * The headline list the ticker opens: every headline message, newest first as the server sends
 * them.
 */
@Route(path = "/news/list")
class NewsListActivity : BaseActivity() {

    private val adapter = NewsMsgListAdapter()

    override fun getLayoutId(): Int = R.layout.activity_news_list

    override fun afterCreate() {
        super.afterCreate()
        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // Scoped to this activity, so the view model survives rotation while afterCreate runs
        // again.
        val viewModel = ViewModelProviders.of(this).get(NewsViewModel::class.java)
        viewModel.getMessages().observe(this, Observer { adapter.setMessages(it) })
        // This runs on every afterCreate, so a recreated activity fetches the list again; on
        // failure the view model posts an empty list.
        viewModel.loadMessages()
    }
}
