/*
 * Holds one operation center entry: a fixed id, icon and name resources, a route and a type, plus
 * a display string that is set after construction. Equality and hashing compare every field by
 * value.
 */
package com.cymerio.qassistant.ui.profile.model

class OperationCenterModel (val optionId: Int, val optionIcon: Int, val optionName: Int,
    var optionContent: String, val optionRoad: String, val optionType: CenterType) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperationCenterModel) return false
        if (optionId != other.optionId) return false
        if (optionIcon != other.optionIcon) return false
        if (optionName != other.optionName) return false
        if (optionContent != other.optionContent) return false
        if (optionRoad != other.optionRoad) return false
        if (optionType != other.optionType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = optionId.hashCode()
        result = 31 * result + optionIcon.hashCode()
        result = 31 * result + optionName.hashCode()
        // optionContent is mutable and is part of the hash, so a model's hash changes when the
        // adapter fills in its value.
        result = 31 * result + optionContent.hashCode()
        result = 31 * result + optionRoad.hashCode()
        result = 31 * result + optionType.hashCode()
        return result
    }

    override fun toString(): String {
        return "OperationCenterModel(id=$optionId, icon=$optionIcon, optionName=$optionName, optionContent=$optionContent, optionRoad=$optionRoad, optionType=$optionType)"
    }
}
