/*
 * Receives a copy of the selected labels after every toggle.
 */
package com.cymerio.seeding.ui.publish.adapter

interface OnSelectLabelsListener {
    /**
     * 标签变更回调
     */
    fun onLabelsSelected(labels: List<String>)
}
