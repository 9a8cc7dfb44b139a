/*
 * Shows one material tab: a paged list whose loading and bookkeeping depend on the integer type
 * passed in through newInstance. Pages come from MaterialViewModel1.loadTabData into the spuPage
 * LiveData, whose observer replaces the adapter items on a first page and appends on later pages,
 * then updates load-more and the footer. First pages are requested on the first onResume, from
 * onVisible, and on later resumes when RefreshUtil.isFeaturedHotDue holds for type 2. Load-more
 * requests the next page.
 */
package com.cymerio.seeding.ui.material

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.deadlines.PanicBuyFragment
import com.cymerio.seeding.ui.material.adapter.NewMaterialAdapter
import com.cymerio.seeding.ui.material.adapter.OnClickMaterialListener
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.seeding.ui.material.utils.RefreshUtil
import com.cymerio.seeding.ui.material.viewmodel.MaterialViewModel1
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class MaterialTabContentFragment : BaseFragment() {

    private lateinit var mViewModel: MaterialViewModel1
    /**
     * Read from the "type" argument and passed to the adapter and to every loadTabData call; types
     * 1 and 2 also get the RefreshUtil marks, and type 1 reloads the panic-buy section.
     */
    private var type = 0
    private var panicBuyFragment: PanicBuyFragment? = null
    private var scrollView: NestedScrollView? = null
    private val mAdapter = NewMaterialAdapter()
    private lateinit var mRecyclerView: EmptyRecyclerView
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mEmptyView: View

    /**
     * Makes the progress bar and the initial load happen on the first onResume only; later resumes
     * only run the type-2 due check.
     */
    private var isFirstResume = true

    override fun getLayoutId(): Int = R.layout.fragment_new_material_tab

    override fun initData() {
        super.initData()
        // Missing arguments fall back to type 0 and no rank display.
        type = arguments?.getInt("type", 0) ?: 0
        val showTopNum = arguments?.getBoolean("showTopNum", false) ?: false
        mAdapter.setShowRank(showTopNum)
        mAdapter.setTabType(type)
        KLog.debug(
            "MaterialTabContentFragment",
            "current fragment type = $type isShowTopNum = $showTopNum"
        )
        mAdapter.setClickListener(object : OnClickMaterialListener {

        })
    }

    override fun initViewModel() {
        super.initViewModel()
        mViewModel = ViewModelProviders.of(this)[MaterialViewModel1::class.java]
        // Every emission, whether a page or null, closes the parent's refresh indicator (when the
        // parent implements OnMaterialRefreshListener) and this layout's load-more, and hides the
        // progress bar, so no spinner stays on after a failed load.
        mViewModel.spuPage.observe(this, Observer<PageResult<SpuSumInfo>> {
            (parentFragment as? OnMaterialRefreshListener)?.finishRefreshing()
            mRefreshLayout.finishLoadMore()
            requireView().findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
            it?.run {
                // A first page restarts the list: after two pages have been appended, a reload
                // emits page one with isFirst set, and replaceItems drops the old rows instead of
                // adding duplicates.
                if (isFirst) {
                    if (type == 1) {
                        RefreshUtil.markTodayHotRefreshed()
                    }
                    if (type == 2) {
                        RefreshUtil.markFeaturedHotRefreshed()
                    }

                    mAdapter.replaceItems(data)
                } else {
                    mAdapter.appendItems(data)
                }
                // Load-more stays enabled only while the latest page reports more data.
                mRefreshLayout.setEnableLoadMore(hasMore)
            } ?: run {
                // A null result leaves load-more as it was when rows are already shown; it is
                // switched off only when the list is empty.
                if (mAdapter.isMaterialListEmpty) {
                    // 无网络、出错
                    mRefreshLayout.setEnableLoadMore(false)
                }
            }
            // The footer appears only when rows exist and the latest non-null page has no more;
            // nothing here hides it again.
            if (!mAdapter.isMaterialListEmpty && it != null && !it.hasMore) {
                mAdapter.setShowFooter(true)
            }
        })
    }

    override fun findViews(rootView: View) {
        super.findViews(rootView)
        scrollView = rootView.findViewById<NestedScrollView>(R.id.scrollView)
        // The panic-buy section is a child fragment declared in the layout.
        panicBuyFragment =
            childFragmentManager.findFragmentById(R.id.fmPanicBuy) as PanicBuyFragment
        val recycler = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter
        mRecyclerView = recycler
        val layout = rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        layout.setEnableLoadMore(true)
        // Pull-to-refresh is off in this layout; first-page reloads come from onVisible and
        // onResume, and this layout only handles paging.
        layout.setEnableRefresh(false)
        layout.setOnLoadMoreListener(OnLoadMoreListener {
            // false asks for the next page, which arrives without isFirst and is appended.
            mViewModel.loadTabData(false, type)
        })
        mRefreshLayout = layout
        mEmptyView = rootView.findViewById(R.id.emptyView)
        mRecyclerView.setEmptyView(mEmptyView)
        // Starts hidden so it does not show before the first page arrives.
        mEmptyView.visibility = View.GONE
    }

    fun onVisible() {
        if (!isVisible) return  //如果fragment在父Fragment已经隐藏则不调用
        if (type == 1) {
            panicBuyFragment?.reloadData()
        }
        scrollView?.scrollTo(0, 0)
        // onVisible can run before initViewModel; the guard then skips the reload and leaves the
        // first load to onResume.
        if (isAdded && this::mViewModel.isInitialized) {
            RefreshUtil.markTodayHotRefreshed()
            mViewModel.loadTabData(true, type)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
            val firstTabVisibleFragment = requireView().findViewById<ProgressBar>(R.id.loadingProgressBar)
            firstTabVisibleFragment.visibility = View.VISIBLE
            mViewModel.loadTabData(true, type)
            if (type == 1) {
                panicBuyFragment?.reloadData()
            }
        }
        // Checked on every resume, the first included, so a due type-2 tab scrolls to the top and
        // reloads its first page when the screen comes back.
        if (type == 2 && RefreshUtil.isFeaturedHotDue()) {
            scrollView?.scrollTo(0, 0)
            mViewModel.loadTabData(true, type)
        }

        // 数据统计
        ARouter.getInstance().navigation(IShareReportService::class.java)
            .reportShareExtras(mapOf("module" to "TABS", "scene" to type.toString(), "action" to "VIEW_TAB"))
    }

    companion object {
        /**
         * The values go into the arguments Bundle so they survive fragment recreation and are read
         * back in initData.
         */
        fun newInstance(type: Int, showTopNum: Boolean): MaterialTabContentFragment {
            val fragment = MaterialTabContentFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putBoolean("showTopNum", showTopNum)
            fragment.arguments = bundle
            return fragment
        }
    }
}
