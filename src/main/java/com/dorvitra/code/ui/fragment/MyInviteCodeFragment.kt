/*
 * Lists the user's invitation codes in a refreshable, paged list, showing either unused or used
 * codes according to a boolean passed to newInstance. That flag chooses one of two adapters and
 * the query type sent to InvitationCodeViewModel: 1 for unused codes, 2 for used ones. The single
 * invitationCodes observer then routes each page into the chosen adapter. initArguments must run
 * before the list is built, and initView must run before loadData because mRefreshLayout is
 * lateinit.
 */
package com.dorvitra.code.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvitra.code.R
import com.dorvitra.code.adapter.NoUsedInviteCodeAdapter
import com.dorvitra.code.adapter.UsedInviteCodeAdapter
import com.dorvitra.code.model.InvitationCodeViewModel
import com.cymerio.achitecture.BaseFragment
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MyInviteCodeFragment : BaseFragment() {

    companion object {
        /**
         * The flag is stored under "usedCodeStatus", where initArguments reads it back; a missing
         * argument means unused codes.
         */
        fun newInstance(usedCodeStatus: Boolean): MyInviteCodeFragment {
            val fragment = MyInviteCodeFragment()
            val bundle = Bundle()
            bundle.putBoolean("usedCodeStatus",usedCodeStatus)
            fragment.arguments = bundle
            return fragment
        }
    }
    private lateinit var mViewModel: InvitationCodeViewModel
    /**
     * The RecyclerView's adapter is picked from this flag once, in initView. The observer and
     * listeners read it again each time they run, so it has to stay unchanged after initView.
     */
    private var usedCodeStatus = false

    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecycleView: EmptyRecyclerView
    private lateinit var mEmptyView: View

    private val noUsedAdapter = NoUsedInviteCodeAdapter()
    private val usedAdapter =UsedInviteCodeAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_invite_code
    }

    private fun initArguments() {
        usedCodeStatus = arguments?.getBoolean("usedCodeStatus", false) ?: false
    }

    override fun initViewModel() {
        super.initViewModel()
        mViewModel = ViewModelProviders.of(this).get(InvitationCodeViewModel::class.java).apply {
            invitationCodes.observe(this@MyInviteCodeFragment, Observer {
                // Both indicators are finished because either a refresh or a load-more may have
                // started the request.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                if (it != null) {
                    removeErrorView()
                    if (it.isFirst) {
                        // An empty first page clears the active adapter, turns off load-more,
                        // shows the empty view and returns early.
                        if(it.data.isEmpty()){
                            // Because of the early return, hasMore is ignored here, and load-more
                            // stays off until a later non-empty response sets it again.
                            if(!usedCodeStatus) noUsedAdapter.setCodes(it.data) else usedAdapter.setCodes(it.data)
                            mRefreshLayout.setEnableLoadMore(false)
                            requireView().findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
                            return@Observer
                        }else if(!usedCodeStatus){
                            noUsedAdapter.setCodes(it.data)
                        }else{
                            usedAdapter.setCodes(it.data)
                        }
                    } else {
                        // Later pages are appended to whichever adapter the flag selects.
                        if(!usedCodeStatus){
                            noUsedAdapter.addCodes(it.data)
                        }else{
                            usedAdapter.addCodes(it.data)
                        }
                    }
                    mRefreshLayout.setEnableLoadMore(it.hasMore)
                } else {
                    // On failure, the error page appears only if the active adapter holds nothing,
                    // so codes already loaded stay visible after a failed next page.
                    if(!usedCodeStatus) {
                        //加载出现异常
                        if (noUsedAdapter.isEmpty()) {
                            showErrorPage(requireView().findViewById<FrameLayout>(R.id.flContent))
                            mRefreshLayout.setEnableLoadMore(false)
                        }
                    }else{
                        //加载出现异常
                        if (usedAdapter.isEmpty()) {
                            showErrorPage(requireView().findViewById<FrameLayout>(R.id.flContent))
                            mRefreshLayout.setEnableLoadMore(false)
                        }
                    }
                }
            })
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Arguments are read first so that the adapter, the tip text and the query type below all
        // use the passed flag.
        initArguments()
        val refresh = rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        mRefreshLayout = refresh.apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshListener {
                // true requests the first page and false the next one; the type is 1 for unused
                // and 2 for used codes.
                mViewModel.queryInvitationCodes(true,if(!usedCodeStatus) 1 else 2)
            }
            setOnLoadMoreListener {
                mViewModel.queryInvitationCodes(false,if(!usedCodeStatus) 1 else 2)
            }
        }
        mRecycleView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = if(!usedCodeStatus) noUsedAdapter  else usedAdapter

        }
        rootView.findViewById<TextView>(R.id.tvMyInviteCodeTip).apply {
            // Only the used-codes screen replaces the tip text; otherwise the layout's own text
            // stays.
            if(usedCodeStatus) {
                text = getString(R.string.no_invitation_code_used)
            }
        }
        // The empty view starts hidden, and an empty first page makes it visible.
        mEmptyView = rootView.findViewById<View>(R.id.emptyView).apply {
            mRecycleView.setEmptyView(this)
            visibility = View.GONE
        }

    }

    override fun loadData() {
        super.loadData()
        // The initial load runs through the refresh listener, so it sends the same query as a
        // pull-to-refresh.
        mRefreshLayout.autoRefresh()
    }
}
