/*
 * Holds a description and goods content that getSampleModel turns into a SampleModel of
 * description and goods.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

import com.cymerio.seeding.ui.moments.model.SampleModel

@Keep
data class SampleContent(
    val desc: String,
    val content: FakeGoodsList
) {
    fun getSampleModel(): SampleModel {
        return SampleModel(desc, content.goods)
    }
}
