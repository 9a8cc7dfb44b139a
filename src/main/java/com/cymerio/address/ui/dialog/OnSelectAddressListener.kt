/*
 * Receives the contact name, the phone number and the JSON address when the form is saved.
 */
package com.cymerio.address.ui.dialog

interface OnSelectAddressListener {

    fun onAddressSelected(contactName: String, contactPhone: String, address: String)

}
