/*
 * Full-screen topic search at the /seeding/topic route that hands the chosen or newly created
 * topic back to its caller. Typing in keyEt searches through SeedingTopicViewModel, and reaching
 * the list end loads further pages for the same text. Each page result replaces or extends
 * SeedingTopicAdapter's list and turns load-more on or off. initData must create the adapter
 * before afterCreate binds it, and onCreate must set up viewModel before any text change or
 * load-more uses it.
 */
package com.cymerio.seeding.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.OnClickTopicListener
import com.cymerio.seeding.ui.adapter.SeedingTopicAdapter
import com.cymerio.seeding.ui.model.TopicModel
import com.cymerio.seeding.ui.viewmodel.SeedingTopicViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_seeding_search_list.*

@Route(path = "/seeding/topic")
class TopicListActivity : BaseActivity() {

    private lateinit var viewModel: SeedingTopicViewModel
    private lateinit var adapter: SeedingTopicAdapter

    private fun observeTopics() {
        viewModel =
            ViewModelProviders.of(this).get(SeedingTopicViewModel::class.java)
        viewModel.topicPageResultLiveData.observe(this,
            Observer<PageResult<TopicModel>?> { result ->
                refreshLayout.finishLoadMore()
                hideLoading()
                if (result == null) {
                    return@Observer
                }
                adapter.setSearchMode(!result.hasMore)
                if (result.isFirst) {
                    adapter.setData(result.data)
                } else {
                    adapter.addTopics(result.data)
                }
                // Load-more stays on only while the result reports more pages, so onLoadMore stops
                // firing after the last one.
                refreshLayout.setEnableLoadMore(result.hasMore)
            })
        // As in TopicDialogFragment, the created topic is the text in the field.
        viewModel.createTopicSuccessLiveData.observe(this,
            Observer<Boolean> { returnTopic(TopicModel(keyEt.text.toString())) })
    }

    // Both picked and created topics leave through here. It sends RESULT_OK with the topic under
    // the "topic" extra, so TopicModel must be Parcelable or Serializable for putExtra to accept
    // it.
    private fun returnTopic(topic: TopicModel) {
        ImeUtil.hideSoftInput(this@TopicListActivity)
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("topic", topic)
        })
        finish()
    }

    override fun afterCreate() {
        super.afterCreate()
        recyclerView.adapter =
            adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setEmptyView(emptyInvitee)
        emptyInvitee.visibility = View.GONE
        refreshLayout.setEnableAutoLoadMore(true)
        // Pull-to-refresh is off; the layout only pages, loading more on its own at the list end.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Passes only the current text, with no page number, to searchTopics.
                viewModel.searchTopics(keyEt.text.toString())
            }
        })
        searchBtn.setOnClickListener {
            // The button closes the screen only while the field is blank or whitespace; otherwise
            // the tap does nothing.
            if (keyEt.text.isNullOrBlank()) {
                finish()
            }
        }
        keyEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The keyword is updated even when blank, but only non-blank text searches, so
                // clearing the field leaves the current list in place.
                adapter.setKeyword(s.toString())
                if (!s.isNullOrBlank()) {
                    viewModel.searchTopics(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seeding_search_list
    }

    override fun initData() {
        super.initData()
        adapter = SeedingTopicAdapter()
        adapter.setListener(object : OnClickTopicListener {
            override fun onTopicClick(topic: TopicModel) = returnTopic(topic)

            // On success the createTopicSuccessLiveData observer returns the typed text as the
            // topic.
            override fun onKeywordClick(topic: String) = viewModel.createTopic(topic)
        })
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeTopics()
    }

    override fun onResume() {
        super.onResume()
        // Delays the keyboard like the dialog does, but by 500 ms instead of 300 ms.
        keyEt.requestFocus()
        keyEt.postDelayed({
            ImeUtil.showSoftInput(this@TopicListActivity, keyEt)
        }, 500)
    }
}
