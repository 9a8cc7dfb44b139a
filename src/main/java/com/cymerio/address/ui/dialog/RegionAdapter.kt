/*
 * Lists regions by name in a RecyclerView and marks as selected the row whose id matches
 * selectedRegion. updateRegions replaces both the list and the selection and redraws everything. A
 * tapped row sets selectedRegion directly and reports the region to the OnClickItemListener.
 */
package com.cymerio.address.ui.dialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.address.R
import com.cymerio.address.repository.Region

internal class RegionAdapter(
        private val listener: OnClickItemListener
) : RecyclerView.Adapter<RegionViewHolder>() {

    private var regions: List<Region> = ArrayList()
    var selectedRegion: Region? = null
        private set

    override fun getItemCount() = regions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_region, parent, false)
        return RegionViewHolder(view)
    }

    fun updateRegions(regions: List<Region>, region: Region?): Int {
        this.regions = regions.toList()
        this.selectedRegion = region
        notifyDataSetChanged()
        // Returns the selection's index in the new list, or -1 when there is no selection or it is
        // not found by equals.
        return selectedRegion?.let { regions.indexOf(it) } ?: -1
    }

    fun selectRegion(region: Region) {
        this.selectedRegion = region
        notifyItemChanged(regions.indexOf(region))
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        val item = regions[position]
        holder.textView.text = item.name
        holder.itemView.setOnClickListener {
            holder.textView.isSelected = true
            selectedRegion = item
            listener.onRegionClick(item)
        }
        // The selected state is matched by id, whereas updateRegions and selectRegion locate a
        // region with indexOf, which uses equals.
        holder.textView.isSelected = item.id == selectedRegion?.id
    }
}
