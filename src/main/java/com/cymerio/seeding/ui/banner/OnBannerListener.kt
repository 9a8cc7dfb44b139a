/*
 * Lets a parent fragment learn whether the banner block has anything to show.
 */
package com.cymerio.seeding.ui.banner

interface OnBannerListener {
    fun onBannerVisibilityChanged(visibility:Boolean)
}
