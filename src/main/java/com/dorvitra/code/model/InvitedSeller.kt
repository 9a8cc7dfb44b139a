/*
 * Holds one invited seller's record from the server and picks a drawable from its stage code.
 */
package com.dorvitra.code.model

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.dorvitra.code.R

@Keep
data class InvitedSeller(
        val uid: String,
        val name: String,
        val avatar: String,
        val created: String,
        val stage: Int,
        val qbs: Int,
        val buyQbs: Int,
        val invitedSellers: Int,
        val formalInvitedSellers: Int,
) {
    @DrawableRes
    fun getFansLevelResId() = when (stage) {
        50 -> R.drawable.sf_zsxq
        60 -> R.drawable.sf_jpxq
        30 -> R.drawable.sf_syxq
        else -> R.drawable.sf_cbxq
    }
}
