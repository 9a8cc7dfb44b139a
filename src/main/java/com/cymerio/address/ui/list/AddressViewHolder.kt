/*
 * Looks up the six views of list_item_address once per holder, so AddressListAdapter can rebind
 * recycled rows without searching the layout again.
 */
package com.cymerio.address.ui.list

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.address.R

class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val addressView: TextView = itemView.findViewById(R.id.addressTv)
    val contactView: TextView = itemView.findViewById(R.id.contact_tv)
    val defaultCheck: CheckBox = itemView.findViewById(R.id.default_chk)
    val deleteButton: View = itemView.findViewById(R.id.del_btn)
    val useButton: View = itemView.findViewById(R.id.use_btn)
    val editButton: View = itemView.findViewById(R.id.edit_btn)
}
