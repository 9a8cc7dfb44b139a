/*
 * Shows one page of flash-sale goods as a three-column vertical staggered grid. The adapter is
 * created along with the fragment, so a pager can call updateGoods before the view exists. The
 * goods wait in the adapter and appear once initView attaches it to the RecyclerView.
 */
package com.cymerio.seeding.ui.deadlines

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.view.GridSpacingItemDecoration
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.deadlines.adapter.PanicBuyGoodsAdapter
import com.cymerio.seeding.ui.deadlines.model.FlashSaleInfo

class PanicBuyPageFragment : BaseFragment() {

    private val goodsAdapter: PanicBuyGoodsAdapter = PanicBuyGoodsAdapter()

    /**
     * Hands the goods and the income flag straight to the adapter, which replaces its list and
     * redraws.
     */
    fun updateGoods(flashSaleGoodsList: List<FlashSaleInfo>, showIncome: Boolean) {
        goodsAdapter.updateGoods(flashSaleGoodsList, showIncome)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_panic_buy_page
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<RecyclerView>(R.id.rvPanicBuyGoods).run {
            // With this off, the grid does not take part in nested scrolling with its parent
            // views.
            isNestedScrollingEnabled = false
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            val spacing = dp2Px(context, 4f)
            // The decoration's column count of 3 matches the layout manager's span count, so the
            // two must be changed together.
            addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    spacing, true
                )
            )
            adapter = goodsAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
