/*
 * Callback that RegionAdapter invokes with the region of a tapped row.
 */
package com.cymerio.address.ui.dialog

import com.cymerio.address.repository.Region

interface OnClickItemListener {
    fun onRegionClick(region: Region)
}
