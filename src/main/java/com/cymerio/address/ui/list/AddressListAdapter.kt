/*
 * Binds UserAddress items to AddressViewHolder rows, showing a delete button or a use button
 * depending on mode. Every click is forwarded to the one OnClickItemListener set by the fragment.
 * Ticking a row's default check box changes the shared UserAddress objects in place and clears the
 * flag on all other items. It then redraws only the check boxes through payload 1. In selecting
 * mode, selectedAddress decides which row's use button is marked as selected.
 */
package com.cymerio.address.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.address.R
import com.cymerio.component.address.model.UserAddress

/**
 * [mode] 1 shows a delete button per item (managing addresses),
 * any other value shows a use button (selecting an address).
 */
class AddressListAdapter(private val mode: Int) :
    RecyclerView.Adapter<AddressViewHolder>() {
    /**
     * Holds a private copy of the list, but the UserAddress elements are shared, so default-flag
     * changes are visible to the caller.
     */
    private var items: List<UserAddress> = emptyList()
    private var listener: OnClickItemListener? = null
    /**
     * Compared by id only; when null, the current default address is highlighted instead.
     */
    private var selectedAddress: UserAddress? = null

    fun setSelectedAddress(address: UserAddress?) {
        selectedAddress = address
    }

    /**
     * Returns null for out-of-range positions; for example, -1 or itemCount itself gives null.
     */
    fun getItem(pos: Int): UserAddress? {
        return if (pos in 0 until itemCount) items[pos] else null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_address, parent, false)
        return AddressViewHolder(itemView)
    }

    fun setItems(items: List<UserAddress>) {
        this.items = items.toList()
        notifyDataSetChanged()
    }

    /**
     * Only clears the other items; the chosen address's own flag is set by the caller. Example:
     * ids 1 (default) and 2, choosing 2 clears 1, then every row rebinds its check box.
     */
    fun setDefaultAddress(address: UserAddress) {
        items.forEach {
            if (it.id != address.id && it.isDefault) {
                it.isDefault = false
            }
        }
        // payload 1 rebinds only the default check boxes
        notifyItemRangeChanged(0, itemCount, 1)
    }

    fun setListener(listener: OnClickItemListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(
        holder: AddressViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind. Payload 1 rebinds the check box only, and any
        // other payload is ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (payloads.contains(1)) {
                val address = getItem(position) ?: throw NullPointerException()
                holder.defaultCheck.run {
                    bindCheckBox(this, address)
                }
            }
        }
    }

    private fun bindCheckBox(
        defaultCheck: CheckBox,
        address: UserAddress
    ) {
        // Detaching the old listener first stops the isChecked changes below from firing a
        // recycled row's callback for a different address.
        defaultCheck.setOnCheckedChangeListener(null)
        defaultCheck.isChecked = address.isDefault
        defaultCheck.isEnabled = !address.isDefault
        // The current default is shown checked and disabled, so the user cannot untick it; only
        // choosing another address moves the default.
        if (address.isDefault) {
            defaultCheck.isChecked = true
            defaultCheck.isEnabled = false
            defaultCheck.setText(R.string.default_current)
            defaultCheck.setTextColor(ContextCompat.getColor(defaultCheck.context, R.color.colorPrimary))
        } else {
            defaultCheck.isChecked = false
            defaultCheck.isEnabled = true
            defaultCheck.setText(R.string.set_2_default)
            defaultCheck.setTextColor(ContextCompat.getColor(defaultCheck.context, R.color.textColorSecondary))
        }
        // Ticking disables the box, marks this address as default and reports it through onDelete.
        // The fragment turns that into viewModel.setDefaultAddress, and then the other items are
        // cleared locally.
        defaultCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.isEnabled = !isChecked
            if (isChecked) {
                address.isDefault = isChecked
                listener?.onDelete(address)
                setDefaultAddress(address)
            }
        }
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val address = getItem(position) ?: throw NullPointerException()
        holder.addressView.text = address.detailsAddress
        holder.contactView.text = address.contactTitle
        holder.defaultCheck.run {
            bindCheckBox(this, address)
        }
        // The edit button reports onSetDefault, which the fragment uses to open the edit dialog
        // for this address.
        holder.editButton.setOnClickListener {
            listener?.onSetDefault(address)
        }
        // Mode 1 wires delete to onClick, which leads to a confirmation. Otherwise both the use
        // button and the whole row report onEdit, which hands the address to the use listener.
        if (mode == 1) {
            holder.useButton.visibility = View.GONE
            holder.deleteButton.visibility = View.VISIBLE
            holder.deleteButton.setOnClickListener {
                listener?.onClick(address)
            }
        } else {
            holder.useButton.visibility = View.VISIBLE
            holder.deleteButton.visibility = View.GONE
            holder.useButton.setOnClickListener { listener?.onEdit(address) }
            holder.itemView.setOnClickListener {
                listener?.onEdit(address)
            }
            if (selectedAddress != null) {
                holder.useButton.isSelected = selectedAddress?.id == address.id
            } else {
                holder.useButton.isSelected = address.isDefault
            }
        }
    }
}
