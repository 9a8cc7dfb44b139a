package com.cymerio.qassistant.ui.message

import android.view.View

/** The agent message centre: opens its dropdown menu under a page's title. */
interface OnAgentMsgCallback {
    /**
     * anchor is the view the menu drops down under.
     */
    fun showDropDown(anchor: View)
}
