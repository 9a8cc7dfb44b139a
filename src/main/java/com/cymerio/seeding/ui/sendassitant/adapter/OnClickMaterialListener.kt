/*
 * Callbacks for upload tile taps and for each selection change.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

interface OnClickMaterialListener {
    fun onUploadClick()
    fun onSelectionChanged(list: List<String>)
}
