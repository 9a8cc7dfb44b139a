/*
 * Region tree node: cityList holds children, with null or empty meaning a leaf per isEnd, and
 * toSimple/toProto drop the children.
 */
package com.cymerio.address.repository

import androidx.annotation.Keep
import com.cymerio.component.address.model.RegionProto
import com.cymerio.framework.lang.empty

@Keep
data class Region(
        val id: String,
        val name: String,
        val cityList: List<Region>? = null
) {

    companion object {
        val EMPTY = Region(String.empty(), String.empty())
    }

    constructor(proto: RegionProto) : this(proto.code, proto.name)

    fun getCities() = cityList ?: emptyList()

    fun getRegionName(): String {
        // Names containing the first literal, or exactly equal to the second, display as empty.
        return if (name.contains("直辖县级行政") || name == "县") {
            String.empty()
        } else name
    }

    fun isEnd() = cityList == null || cityList.isEmpty()

    fun toSimple() = Region(id, name)

    fun toProto() = RegionProto(id, name)
}
