/*
 * Supplies a two-page pager holding a featured hot sale page and a today hot sale page, with
 * titles kept in the same order as the fragments. Only the visible page is allowed to reach the
 * resumed state. refreshFragments asks each page that is already added to its fragment manager to
 * refresh, so pages not yet created are skipped: the featured page reloads its data and the today
 * page reruns onVisible.
 */
package com.cymerio.seeding.ui.material.adapter

import android.content.Context

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.cymerio.achitecture.BaseFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.FeaturedHotSaleFragment
import com.cymerio.seeding.ui.material.TodayHotSaleFragment

/**
 * 热卖商品主页 fragment 适配器
 */
class MaterialTabMainAdapter(context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = arrayOf(
        context.resources.getString(R.string.featured_hot_sale),
        context.resources.getString(R.string.today_hot_sale)
    )

    private val fragments: Array<BaseFragment> = arrayOf(
        FeaturedHotSaleFragment.newInstance(),
        TodayHotSaleFragment.newInstance()
    )

    fun refreshFragments() {
        fragments.forEach { fragment ->
            if (fragment.isAdded) {
                when (fragment) {
                    is FeaturedHotSaleFragment -> fragment.reloadData()
                    is TodayHotSaleFragment -> fragment.onVisible()
                }
            }
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Keeps fragments pointing at the instance the fragment manager actually shows.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        // After a state restore the fragment manager can return an existing fragment instead of
        // calling getItem; storing it here is what lets refreshFragments reach that page. The cast
        // assumes every page is a BaseFragment.
        fragments[position] = fragment as BaseFragment
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
