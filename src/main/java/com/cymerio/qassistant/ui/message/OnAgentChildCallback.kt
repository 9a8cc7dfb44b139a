package com.cymerio.qassistant.ui.message

/** A page inside the agent message centre, told when the title's dropdown menu has closed. */
interface OnAgentChildCallback {
    /**
     * Carries no selection; it only says the menu is no longer open.
     */
    fun onChildSelected()
}
