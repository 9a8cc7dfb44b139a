/*
 * Pages one MyMaterialListFragment per label, built from the label alone. Created fragments are
 * kept by position so the activity can reach the current page through getFragment. setLabels
 * replaces the labels and notifies the pager.
 */
package com.cymerio.seeding.ui

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyMaterialFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val labels:MutableList<String> = mutableListOf()
    private val fragments = SparseArray<Fragment>()

    fun getFragment(position: Int) = fragments[position]

    fun setLabels(list: List<String>) {
        labels.clear()
        labels.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount() = labels.size

    override fun getItem(position: Int): Fragment {
        val item = MyMaterialListFragment.newInstance(labels[position])
        // Records the page so getFragment can return it later; positions never created give null.
        fragments.put(position, item)
        return item
    }

    override fun getPageTitle(position: Int) = labels[position]

    /**
     * Returns null outside 0 until count; with three labels, getLabel(3) is null.
     */
    fun getLabel(position: Int) = if (position < 0 || count <= position) null else labels[position]
}
