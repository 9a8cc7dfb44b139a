/*
 * Pages TeamXiaoQianFragment and GoldMedalTeamFragment under titles read from string resources,
 * all built once with the adapter.
 */
package com.dorvitra.code.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cymerio.achitecture.BaseFragment
import com.dorvitra.code.R
import com.dorvitra.code.ui.fragment.GoldMedalTeamFragment
import com.dorvitra.code.ui.fragment.TeamXiaoQianFragment

class MyTeamTabMainAdapter(private val context: Context, manager: FragmentManager) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Titles are read with the constructor's context, so they reflect that context at construction
     * and do not change later.
     */
    private val titles = listOf(
        context.getString(R.string.team_xiaoqian),
        context.getString(R.string.gold_medal_team)
    )
    /**
     * Index order pairs with titles, so position 0 is the XiaoQian team tab and position 1 is the
     * gold medal team tab.
     */
    private val fragments = arrayOf<BaseFragment>(
        TeamXiaoQianFragment(),
        GoldMedalTeamFragment()
    )

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

}
