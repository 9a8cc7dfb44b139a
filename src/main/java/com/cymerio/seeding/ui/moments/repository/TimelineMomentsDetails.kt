/*
 * Turns a period's contents into MomentsDetails, each given the shared period, author list and
 * recently flag.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

import com.cymerio.seeding.ui.moments.model.Author
import com.cymerio.seeding.ui.moments.model.MomentsDetails

@Keep
data class TimelineMomentsDetails(
    val contents: List<MomentsContent>,
    val period: String,
    val totalConfirm: Int,
    val totalSend: Int,
    val recently: Int,
) {
    fun getMomentsList(authorList: List<Author>): List<MomentsDetails> {
        return if (recently == 1) {
            // sortedBy on a Boolean puts false first and is stable, so entries whose confirm is
            // not 0 come before those with 0.
            contents.map { it.getMomentsDetails(period, authorList, recently) }.sortedBy { it.confirm == 0 }
        } else {
            contents.map { it.getMomentsDetails(period, authorList, recently) }
        }
    }
}
