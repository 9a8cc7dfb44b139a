/*
 * Callbacks for one address row: picking it, editing, deleting or making it default.
 */
package com.cymerio.address.ui.list

import com.cymerio.component.address.model.UserAddress

interface OnClickItemListener {

    fun onClick(address: UserAddress)

    fun onEdit(address: UserAddress)

    fun onDelete(address: UserAddress)

    fun onSetDefault(address: UserAddress)
}
