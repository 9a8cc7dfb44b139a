/*
 * Splits the flash-sale goods into pages of SCALE_GRID_COUNT items, each shown by a
 * PanicBuyPageFragment. updateMallGoods replaces the list and redraws the pager, and getCount
 * rounds the page count up. instantiateItem hands each page its slice along with the income flag
 * stored by updateShowIncome.
 */
package com.cymerio.seeding.ui.deadlines.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cymerio.seeding.ui.deadlines.PanicBuyPageFragment
import com.cymerio.seeding.ui.deadlines.model.FlashSaleInfo

class PanicBuyPageAdapter internal constructor(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments: SparseArray<PanicBuyPageFragment> = SparseArray()

    private var mallGoods: MutableList<FlashSaleInfo> = ArrayList()

    private var showIncome = false

    /**
     * The flag is only stored and does not trigger a redraw. Pages pick it up the next time they
     * are instantiated.
     */
    fun updateShowIncome(showIncome: Boolean) {
        this.showIncome = showIncome
    }

    fun updateMallGoods(mallGoods: List<FlashSaleInfo>) {
        this.mallGoods.clear()
        this.mallGoods.addAll(mallGoods)
        notifyDataSetChanged()

    }

    override fun getCount(): Int {
        // Rounds up: 7 goods give 7 / 3 = 2 with 1 left over, so 3 pages. 6 goods give exactly 2
        // pages, and an empty list gives 0.
        return if (mallGoods.size % SCALE_GRID_COUNT == 0) {
            mallGoods.size / SCALE_GRID_COUNT
        } else {
            mallGoods.size / SCALE_GRID_COUNT + 1
        }
    }

    override fun getItem(position: Int): Fragment {
        return PanicBuyPageFragment()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val index = position + 1
        val fragment = super.instantiateItem(container, position) as PanicBuyPageFragment
        val count = count
        if (count > 0) {
            // For seven goods, position 2 gives index 3, so fromIndex is 6 and toIndex is 9.
            // toIndex is then clamped to 7, leaving one item on the last page.
            val fromIndex = index * SCALE_GRID_COUNT - SCALE_GRID_COUNT
            var toIndex = index * SCALE_GRID_COUNT
            if (toIndex > mallGoods.size) {
                toIndex = mallGoods.size
            }
            val subList = mallGoods.subList(fromIndex, toIndex)
            fragment.updateGoods(subList, showIncome)
        }
        fragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}

    companion object {
        const val SCALE_GRID_COUNT = 3
    }

}
