/*
 * Callback the operation center adapter invokes with the tapped row's model.
 */
package com.cymerio.qassistant.ui.profile.adapter

import com.cymerio.qassistant.ui.profile.model.OperationCenterModel

interface OnCenterItemClickListener {
    fun onCenterItemClick(centerModel: OperationCenterModel)
}
