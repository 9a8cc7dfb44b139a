/*
 * Each instance reads its record type from the arguments set by newInstance. The refresh layout
 * calls load(true) for pull-to-refresh and load(false) for load-more, and the first page is
 * requested once the view exists. Paging uses a cursor from the server: the first page asks with 0
 * and each later page passes the cursor of the last page received. Subscriptions are cleared in
 * onDestroyView because their callbacks touch the view's refresh layout.
 */
package com.cymerio.qassistant.ui.income

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.income.adapter.IncomeRecordAdapter
import com.cymerio.qassistant.ui.income.model.IncomeRecord
import com.cymerio.qassistant.ui.income.repository.IncomeRepository
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * One tab of the income page: the income log of one record type (finace/getmilog), first page on
 * show, older pages on load-more; the footer shows once there is no more.
 */
class IncomeRecordFragment : Fragment() {

    companion object {
        private const val KEY_TYPE = "type"
        private const val PAGE_SIZE = 20

        fun newInstance(type: Int) = IncomeRecordFragment().apply {
            // Kept in the arguments bundle, so the type survives when the system recreates the
            // fragment.
            arguments = Bundle().apply { putInt(KEY_TYPE, type) }
        }
    }

    private val repository = IncomeRepository()
    private val disposables = CompositeDisposable()
    private val adapter = IncomeRecordAdapter()
    /**
     * Overwritten by every successful page, refreshes included, so load-more always continues from
     * the newest page received.
     */
    private var lastCursor = 0L
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_income_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recordRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@IncomeRecordFragment.adapter
        }
        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { load(true) }
        refreshLayout.setOnLoadMoreListener { load(false) }
        load(true)
    }

    private fun load(first: Boolean) {
        // The 1 applies only when arguments are null; a bundle without the key yields 0 from
        // getInt.
        val type = arguments?.getInt(KEY_TYPE) ?: 1
        disposables.add(repository.getIncomeRecords(type, if (first) 0L else lastCursor, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    lastCursor = page.lastCursor
                    val records = page.data.map { IncomeRecord(it) }
                    // The footer shows exactly when the server says no page follows.
                    adapter.footerVisible = !page.hasMore
                    if (first) adapter.replaceRecords(records) else adapter.appendRecords(records)
                    // Both are finished because this callback doesn't know which gesture started
                    // the load.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Load-more is switched off on the last page and back on once a refresh
                    // reports more.
                    refreshLayout.setEnableLoadMore(page.hasMore)
                }, {
                    KLog.error("IncomeRecordFragment", "getIncomeRecords $type", it)
                    // Cursor and list stay unchanged on failure, so the next attempt requests the
                    // same page again.
                    refreshLayout.finishRefresh(false)
                    refreshLayout.finishLoadMore(false)
                }))
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the container usable when the view is recreated and
        // load() adds to it again.
        disposables.clear()
        super.onDestroyView()
    }
}
