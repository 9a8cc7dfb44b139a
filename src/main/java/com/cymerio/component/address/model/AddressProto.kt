/*
 * Address value built from province, city and area regions plus a detail line, with display titles
 * joined from their names.
 */
package com.cymerio.component.address.model

import androidx.annotation.Keep
import com.cymerio.address.repository.Region
import com.cymerio.framework.lang.empty

@Keep
data class AddressProto(
    val province: RegionProto, //省
    val city: RegionProto, // 市
    val area: RegionProto, // 区
    val detail: String) {

    /**
     * Takes regions by position 0 to 2; a shorter list fills missing levels with empty
     * RegionProto, so one region gives an empty city and area.
     */
    constructor(regionList: List<Region>, detail: String) : this(
            regionList.getOrNull(0)?.toProto() ?: RegionProto(),
            regionList.getOrNull(1)?.toProto() ?: RegionProto(),
            regionList.getOrNull(2)?.toProto() ?: RegionProto(),
            detail
    )

    companion object {
        private val EMPTY = AddressProto(emptyList(), String.empty)
        val empty:AddressProto get() = EMPTY
    }

    /**
     * Uses cityName, so a blanked city label drops out of the joined title.
     */
    val showDetailTitle: String get() = province.name + city.cityName + area.name + detail

    val showTitle: String get() = province.name + city.cityName + area.name
}
