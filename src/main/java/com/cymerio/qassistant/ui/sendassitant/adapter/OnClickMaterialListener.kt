/*
 * Receives MaterialPictureAdapter's add-button taps and the selected URLs after each check change.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

interface OnClickMaterialListener {
    fun onAddClick()
    fun onSelectionChanged(list: List<String>)
}
