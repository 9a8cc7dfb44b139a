/*
 * Shows the search history of goods and lets a tapped entry bind that item through the host
 * activity. initViewModel attaches the history observer and then calls loadSearchHistory. Each
 * loaded list flows into updateHistory, which shows or hides the history section and refills the
 * adapter.
 */
package com.cymerio.seeding.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.achitecture.BaseFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.OnClickItemListener
import com.cymerio.seeding.ui.adapter.SearchSeedingAdapter
import com.cymerio.seeding.ui.model.GoodsModel
import com.cymerio.seeding.ui.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.search_seeding_bind_fragment.*

class SearchBindFragment : BaseFragment() {

    private lateinit var mViewModel: SearchViewModel

    private val historyAdapter = SearchSeedingAdapter()
    private lateinit var mHistoryView: RecyclerView


    // The list, title and divider are toggled together, so an empty history hides the whole
    // section.
    private fun updateHistory(items: List<GoodsModel>) {
        if (items.isEmpty()){
            mHistoryView.visibility = View.GONE
            historyTitleTv.visibility = View.GONE
            historyLine.visibility = View.GONE
        }else{
            mHistoryView.visibility = View.VISIBLE
            historyTitleTv.visibility = View.VISIBLE
            historyLine.visibility = View.VISIBLE
        }
        historyAdapter.setData(items)
    }

    override fun getLayoutId(): Int {
        return R.layout.search_seeding_bind_fragment
    }

    override fun initView(rootView: View) {
        mHistoryView = rootView.findViewById(R.id.historyItemsView)
        mHistoryView.adapter = historyAdapter
        mHistoryView.layoutManager = LinearLayoutManager(rootView.context)
    }

    override fun initData() {
        super.initData()
        historyAdapter.setClickListener(object : OnClickItemListener {

            override fun onClickItem(goods: GoodsModel) {
                val activity = this@SearchBindFragment.activity
                // Clicks do nothing, including the history update, unless the host activity
                // implements OnBindGoodsListener.
                if (activity is OnBindGoodsListener) {
                    mViewModel.updateHistory(goods)
                    activity.onGoodsBound(goods)
                }
            }

        })
    }

    override fun initViewModel() {
        // This is scoped to the fragment, so it is a separate SearchViewModel instance from the
        // activity's.
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        mViewModel.historyGoodsLiveData.observe(this, Observer { newItems ->
            updateHistory(newItems)
        })
        // The observer is attached first, and this call starts the load that feeds it.
        mViewModel.loadSearchHistory()

    }


}
