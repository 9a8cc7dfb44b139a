/*
 * Supplies a view pager with three income record pages, one per tab. The page count and tab titles
 * come from pageTitleIds. getItem creates a new IncomeRecordFragment for each page, using the
 * record type looked up by position.
 */
package com.cymerio.qassistant.ui.income.adapter

import android.util.SparseArray

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.income.IncomeRecordFragment

/**
 * @ Description:    收益记录页面适配器
 */
class IncomeFragmentAdapter constructor(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = SparseArray<IncomeRecordFragment>()

    // 页面位置 -> 记录类型
    private val fragmentTypes = mapOf(
            0 to 2,
            1 to 1,
            2 to 4)

    private val pageTitleIds = listOf(R.string.tab_title_retail, R.string.tab_title_all, R.string.tab_title_my)

    override fun getCount() = pageTitleIds.size

    override fun getPageTitle(position: Int): CharSequence? {
        return RuntimeInfo.appContext.getString(pageTitleIds[position])
    }

    override fun getItem(position: Int): IncomeRecordFragment {
        // Positions 0, 1 and 2 map to types 2, 1 and 4, and an unmapped position falls back to
        // type 1.
        val fragment = IncomeRecordFragment.newInstance(fragmentTypes[position] ?: 1)
        fragments.put(position, fragment)
        return fragment
    }
}
