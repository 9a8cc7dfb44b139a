/*
 * Region code and name pair whose cityName blanks the two listed labels, keeping them out of
 * joined address titles.
 */
package com.cymerio.component.address.model

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class RegionProto(val code: String = String.empty, val name: String = String.empty) {
    val cityName: String
        get() {
            return if (name.contains("直辖县级行政") || name == "县") {
                String.empty
            } else {
                name
            }
        }
}
