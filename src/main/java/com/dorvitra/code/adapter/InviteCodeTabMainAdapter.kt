/*
 * Pages two MyInviteCodeFragment tabs titled unused and used, which are created once with the
 * adapter and returned by index.
 */
package com.dorvitra.code.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorvitra.code.ui.fragment.MyInviteCodeFragment

class InviteCodeTabMainAdapter(manager: FragmentManager) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = listOf("未使用", "已使用")
    /**
     * The order matches titles: newInstance(false) is the unused tab at 0 and newInstance(true) is
     * the used tab at 1.
     */
    private val fragments = arrayOf(
        MyInviteCodeFragment.newInstance(false),
        MyInviteCodeFragment.newInstance(true)
    )

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

}
