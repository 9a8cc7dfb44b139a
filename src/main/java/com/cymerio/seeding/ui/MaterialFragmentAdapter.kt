/*
 * Pages one LabelMaterialListFragment per label, and every page shares the spuId given to the
 * constructor. setLabels replaces the whole label list and notifies the pager, and the page count
 * follows the label count.
 */
package com.cymerio.seeding.ui

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MaterialFragmentAdapter(private val spuId: String?, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val labels:MutableList<String> = mutableListOf()
    /**
     * Filled by getItem, keyed by position; getFragment returns null for a position whose page was
     * never created.
     */
    private val fragments = SparseArray<Fragment>()

    fun getFragment(position: Int) = fragments[position]

    fun setLabels(list: List<String>) {
        labels.clear()
        labels.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount() = labels.size

    override fun getItem(position: Int): Fragment {
        val item = LabelMaterialListFragment.newInstance(spuId, labels[position])
        fragments.put(position, item)
        return item
    }

    override fun getPageTitle(position: Int) = labels[position]

    /**
     * Out-of-range positions give null; with two labels, getLabel(2) and getLabel(-1) are both
     * null.
     */
    fun getLabel(position: Int) = if (position < 0 || count <= position) null else labels[position]
}
