/*
 * Pages the fans list and fans orders fragments under titles read from string resources. The
 * titles and both fragment instances are built once when the adapter is constructed, and index 0
 * and index 1 of each list match.
 */
package com.dorvitra.code.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cymerio.achitecture.BaseFragment
import com.dorvitra.code.R
import com.dorvitra.code.ui.fragment.FansListFragment
import com.dorvitra.code.ui.fragment.FansOrdersFragment

class MyFansTabMainAdapter(private val context: Context, manager: FragmentManager) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = listOf(
        context.getString(R.string.fans_list),
        context.getString(R.string.fans_orders)
    )
    /**
     * getItem returns these same instances rather than new ones on each call.
     */
    private val fragments = arrayOf<BaseFragment>(FansListFragment(), FansOrdersFragment())

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

}
