/*
 * Pages through flash-sale sessions, one ActivityFragment per session. updateSessionsInfo replaces
 * and re-sorts the sessions, and instantiateItem tells each page which session it shows. It also
 * records each page by position, so refreshFragment can reach that page later.
 */
package com.cymerio.seeding.ui.deadlines.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cymerio.seeding.ui.deadlines.ActivityFragment
import com.cymerio.seeding.ui.deadlines.model.FlashSellLatelySessionsInfo

class ActivityAdapter internal constructor(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    private val sessionsInfo = mutableListOf<FlashSellLatelySessionsInfo>()
    private val fragments: SparseArray<Fragment?> = SparseArray()

    fun updateSessionsInfo(list: List<FlashSellLatelySessionsInfo>) {
        sessionsInfo.clear()
        // Sorted by type from high to low, so page order follows type rather than the order passed
        // in.
        sessionsInfo.addAll(list.sortedByDescending { it.type })
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return sessionsInfo.size
    }

    override fun getItem(position: Int): Fragment {
        return ActivityFragment()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as ActivityFragment
        // FragmentPagerAdapter may hand back a fragment already held by the FragmentManager
        // instead of calling getItem. The session id and whether type equals 1 are therefore set
        // here on every instantiation.
        fragment.setCurrentPage(sessionsInfo[position].id,sessionsInfo[position].type == 1)
        fragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}

    fun refreshFragment(position: Int) {
        // Before any page is instantiated the map is empty and nothing is refreshed. A position
        // with no recorded fragment gives null and is skipped as well.
        if (fragments.size() != 0) {
            val fragment = fragments[position] as? ActivityFragment
            fragment?.refreshData()
        }
    }
}
