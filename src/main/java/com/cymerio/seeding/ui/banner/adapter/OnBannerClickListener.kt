/*
 * Callback for a tap on a banner page, given its zero-based page position.
 */
package com.cymerio.seeding.ui.banner.adapter

interface OnBannerClickListener {
    fun onBannerClick(position:Int)
}
