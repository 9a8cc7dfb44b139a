/*
 * Pages five material tab fragments in a ViewPager and builds the custom view for each tab header.
 * tabTitles, tabTips and tabFragments are parallel arrays indexed by page position. The fragments
 * are created up front, and instantiateItem swaps in the instances the FragmentManager actually
 * attaches, so refreshFragment reaches the live fragment. Only the current page's fragment is
 * resumed.
 */
package com.cymerio.seeding.ui.material.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.MaterialTabContentFragment

class NewMaterialTabMainAdapter(val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val tabTitles = arrayOf(
        context.resources.getString(R.string.new_material_tab_1),
        context.resources.getString(R.string.new_material_tab_2),
        context.resources.getString(R.string.new_material_tab_3),
        context.resources.getString(R.string.new_material_tab_4),
        context.resources.getString(R.string.new_material_tab_5)
    )

    val tabTips = arrayOf(
        context.resources.getString(R.string.new_material_tab_1_tip),
        context.resources.getString(R.string.new_material_tab_2_tip),
        context.resources.getString(R.string.new_material_tab_3_tip),
        context.resources.getString(R.string.new_material_tab_4_tip),
        context.resources.getString(R.string.new_material_tab_5_tip)
    )

    /**
     * Page order differs from tab type order: positions 0 to 4 carry types 1, 2, 3, 5 and 4.
     */
    val tabFragments = arrayOf(
        MaterialTabContentFragment.newInstance(1, false),
        MaterialTabContentFragment.newInstance(2, true),
        MaterialTabContentFragment.newInstance(3, true),
        MaterialTabContentFragment.newInstance(5, true),
        MaterialTabContentFragment.newInstance(4, false)
    )

    @SuppressLint("InflateParams")
    fun createTabView(position: Int): View {
        // Inflated without a parent, so the caller must attach it, for example as a tab's custom
        // view. The position must be 0 to 4, or the array access throws.
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_new_material_tab_view, null)
        val tabTitleView = tabView.findViewById<TextView>(R.id.tvMaterialTabTitle)
        val tabTipsView = tabView.findViewById<TextView>(R.id.tvMaterialTabTip)
        tabTitleView.text = tabTitles[position]
        tabTipsView.text = tabTips[position]

        return tabView
    }

    fun refreshFragment(position: Int) {
        // Calls onVisible on the fragment stored for that page, which after instantiateItem is the
        // attached instance.
        tabFragments[position].onVisible()
    }

    override fun getCount(): Int {
        return tabFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return tabFragments[position]
    }

    /**
     * Keeps tabFragments pointing at the instance the fragment manager actually shows.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        tabFragments[position] = fragment as MaterialTabContentFragment
        return fragment
    }

    /**
     * Because super is not called, a fragment is never detached when its page leaves the window.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Pages are kept alive; nothing is destroyed here.
    }

}
