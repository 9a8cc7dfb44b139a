/*
 * Receives taps on sample images from MomentsSampleAdapter, with the tapped image's index.
 */
package com.cymerio.seeding.ui.moments.adapter

import com.cymerio.seeding.ui.moments.model.SampleModel

interface OnClickSampleListener {
    fun onSampleClick(model: SampleModel, position: Int)
}
