/*
 * Shows one flash-sale session's goods in an auto-scrolling ViewPager with a circle indicator,
 * loading them through PanicBuyViewModel for the session index held in position. Queries start
 * from onResume, refreshData, onActivityCreated or setCurrentPage. firstLoad lets the last two
 * issue the first query only once between them, and onActivityCreated does so only for a non-zero
 * position. Each goods update resets the pager to its first page and rebinds the adapter.
 */
package com.cymerio.seeding.ui.deadlines

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.cymerio.achitecture.BaseFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.deadlines.adapter.PanicBuyPageAdapter
import com.cymerio.seeding.ui.deadlines.model.FlashSellSessionGoodsRsp
import com.cymerio.seeding.ui.deadlines.model.PanicBuyViewModel
import com.cymerio.widget.viewpager.AutoScrollViewPager

import me.relex.circleindicator.CircleIndicator

class ActivityFragment : BaseFragment() {

    /**
     * Session index passed to every query; stays 0 until setCurrentPage sets it.
     */
    private var position: Int = 0
    private lateinit var mAdapter: PanicBuyPageAdapter
    private lateinit var mViewPager: AutoScrollViewPager
    private lateinit var mIndicator: CircleIndicator
    private lateinit var mViewModel: PanicBuyViewModel
    private var userVisible: Boolean = false
    /**
     * Cleared by whichever of onActivityCreated or setCurrentPage issues a query first, so the
     * other won't repeat it.
     */
    private var firstLoad = true

    override fun onResume() {
        super.onResume()
        // The isInitialized check avoids touching the lateinit mViewModel before initViewModel has
        // assigned it.
        if (isAdded && ::mViewModel.isInitialized) {
            mAdapter.updateShowIncome(userVisible)
            mViewModel.queryFlashSellSessionGoods(true, position)
        }
    }

    fun refreshData() {
        if (isAdded && ::mViewModel.isInitialized) {
            mAdapter.updateShowIncome(userVisible)
            mViewModel.queryFlashSellSessionGoods(true, position)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Picks up a page set before the fragment was added; e.g. setCurrentPage(2, true) called
        // early only stores 2, and this then queries session 2.
        if (firstLoad && position != 0) {
            firstLoad = false
            mAdapter.updateShowIncome(userVisible)
            mViewModel.queryFlashSellSessionGoods(true, position)
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_activity_content

    override fun initViews() {
        super.initViews()
        mAdapter = PanicBuyPageAdapter(childFragmentManager)
    }

    override fun initViewModel() {
        super.initViewModel()
        mViewModel = ViewModelProviders.of(this).get(PanicBuyViewModel::class.java)
        mViewModel.goods.observe(this, Observer<FlashSellSessionGoodsRsp> {
            // A null value is ignored, leaving the pages from the last update on screen.
            it?.let { pageList ->
                mViewPager.currentItem = 0
                mAdapter.updateMallGoods(pageList.FlashSaleList)
                // The indicator is attached and auto-scroll restarted only for more than three
                // items; with exactly three, neither call is made.
                if (pageList.FlashSaleList.size > 3) {
                    mIndicator.setViewPager(mViewPager)
                    mViewPager.restartAutoScroll()
                }
            }
        })
    }

    fun setCurrentPage(position: Int, userVisible: Boolean) {
        this.position = position
        this.userVisible = userVisible
        // When the fragment isn't added yet, the values are only stored, and the query is left to
        // onActivityCreated.
        if (isAdded && ::mViewModel.isInitialized && firstLoad) {
            firstLoad = false
            mAdapter.updateShowIncome(userVisible)
            mViewModel.queryFlashSellSessionGoods(true, this.position)
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        mIndicator = rootView.findViewById(R.id.indicator)
        mViewPager = rootView.findViewById<AutoScrollViewPager>(R.id.asvpGoods).apply {
            //设置预加载的个数
            offscreenPageLimit = 3
            // The adapter must already be created by initViews before this runs.
            adapter = this@ActivityFragment.mAdapter
            startAutoScroll()
            interval = 5000
            slideBorderMode = AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE
        }
    }

    companion object
}
