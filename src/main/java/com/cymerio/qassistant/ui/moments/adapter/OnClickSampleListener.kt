/*
 * Reports a tap on one image of a sample, by index.
 */
package com.cymerio.qassistant.ui.moments.adapter

import com.cymerio.qassistant.ui.moments.model.SampleModel

interface OnClickSampleListener {
    fun onSampleClick(model: SampleModel, index: Int)
}
