/*
 * Extension helpers keep a Region in each tab's tag and read or rename the selected tab, so tabs
 * act as levels of a path.
 */
package com.cymerio.address.ui.dialog

import com.google.android.material.tabs.TabLayout
import com.cymerio.address.repository.Region

fun TabLayout.getRegion(): Region? {
    return getTabAt(selectedTabPosition)?.getRegion()
}

fun TabLayout.setSelectTitle(region: Region) {
    getTabAt(selectedTabPosition)?.setText(region.name)
}

fun TabLayout.addSelectTab(region: Region?, title: String) {
    // drop every tab after the selected one before appending the new tab
    while (tabCount > selectedTabPosition + 1) {
        removeTabAt(tabCount - 1)
    }
    newTab().run {
        setText(title)
        this@addSelectTab.addTab(this)
        // Bound before select() so tab-selected listeners already see this tab's region.
        bindRegion(region)
        select()
    }
}

fun TabLayout.Tab.bindRegion(region: Region?) {
    setTag(region)
}
fun TabLayout.Tab.getRegion(): Region? {
    return tag as? Region
}
