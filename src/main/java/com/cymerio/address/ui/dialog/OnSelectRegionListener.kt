/*
 * Receives the list of regions chosen in the region picker.
 */
package com.cymerio.address.ui.dialog

import com.cymerio.address.repository.Region

interface OnSelectRegionListener {

    fun onRegionsSelected(regions: List<Region>)

}
