/*
 * Single callback that hands back the address chosen for use.
 */
package com.cymerio.address.ui.list

import com.cymerio.component.address.model.UserAddress

interface OnUseAddressListener {

    fun onUseAddress(address: UserAddress)
}
