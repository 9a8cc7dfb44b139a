/*
 * Switches among a fixed list of four MainTabFragment tabs in one content container: every other
 * tab is hidden and the chosen one is shown in a single transaction. Construction builds new
 * instances, the first through an ARouter path, and swaps in any instance of the same class that
 * the FragmentManager still holds. It then selects tab 0. selectTab, doubleSelected,
 * reloadSelected and reselect take a list index, and an index outside the list is only logged.
 * onTabUnselected fires before hiding, and onTabSelected fires after the transaction has run.
 */
package com.cymerio.qassistant.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.MainTabFragment
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.TestFragment
import com.cymerio.qassistant.ui.message.MessageMainFragment
import com.cymerio.qassistant.ui.profile.ProfileFragment

class NavigateFragmentController(private val fragmentManager: FragmentManager) {
    /**
     * Index order is tab order. Entries are replaced only during construction and are never added
     * or removed.
     */
    private var tabFragments: MutableList<MainTabFragment>

    init {
        // 获取主tab对象
        val tabFragment = ARouter.getInstance().build("/material/newTabMain").navigation() as MainTabFragment
        tabFragments = mutableListOf(tabFragment, MessageMainFragment.newInstance(), ProfileFragment.newInstance(), TestFragment.newInstance())
        // 恢复Fragment
        val fragments = fragmentManager.fragments.filterIsInstance<MainTabFragment>()
        if (fragments.isNotEmpty()) {
            // Walks a copy so that entries can be replaced by index. A held fragment of exactly
            // the same class, e.g. a restored ProfileFragment, replaces the new instance at index
            // 2.
            tabFragments.toList().forEachIndexed { index, fragment ->
                fragments.firstOrNull { it::class.java == fragment::class.java }?.let { tabFragments[index] = it }
            }
        }
        selectTab(0)
    }

    fun doubleSelected(index: Int) {
        if (index in 0 until tabFragments.size) {
            tabFragments[index].onDoubleSelected()
        } else {
            KLog.instance.warn("NavigateFragmentController", "doubleSelected index:$index illegal")
        }
    }

    fun reloadSelected(index: Int) {
        if (index in 0 until tabFragments.size) {
            tabFragments[index].onReloadSelected()
        } else {
            KLog.instance.warn("NavigateFragmentController", "reloadSelected index:$index illegal")
        }
    }

    fun reselect(index: Int) {
        if (index in 0 until tabFragments.size) {
            tabFragments[index].onReselected()
        } else {
            KLog.instance.warn("NavigateFragmentController", "reselect index:$index illegal")
        }
    }

    fun selectTab(index: Int) {
        if (index in 0 until tabFragments.size) {
            fragmentManager.beginTransaction().apply {
                val toSelectedFragment = tabFragments[index]
                // Only tabs that are currently visible get onTabUnselected, so a tab that is
                // already hidden is not told twice.
                tabFragments.filter { it != toSelectedFragment }.map {
                    if (it.isVisible) it.onTabUnselected()
                    hideFragment(this, it)
                }
                showFragment(this, toSelectedFragment, toSelectedFragment.tabTag())
                // No addToBackStack is called, so commit returns a negative id and the pending
                // work always runs at once, before onTabSelected.
                if (this.commit() < 0) fragmentManager.executePendingTransactions()
                // 要在事物执行完后通知
                toSelectedFragment.onTabSelected()
            }
        } else {
            KLog.instance.warn("NavigateFragmentController", "selectedIndex index:$index illegal")
        }
    }

    /**
     * A detached fragment is attached. One never added is added to the container under its tag.
     * One added but hidden is shown. One already shown is left alone.
     */
    fun showFragment(transaction: FragmentTransaction, fragment: Fragment, tag: String) {
        if (fragment.isDetached) {
            transaction.attach(fragment)
        } else {
            if (!fragment.isAdded) transaction.add(R.id.container_fragment_content, fragment, tag)
            else if (fragment.isHidden) transaction.show(fragment)
        }
    }

    /**
     * Tabs not yet added, such as new instances never selected, are skipped.
     */
    fun hideFragment(transaction: FragmentTransaction, fragment: Fragment) {
        if (fragment.isAdded) transaction.hide(fragment)
    }
}
