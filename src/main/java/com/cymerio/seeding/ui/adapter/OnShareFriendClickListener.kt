package com.cymerio.seeding.ui.adapter

/**
 * Single callback that receives the friendCircle string.
 */
interface OnShareFriendClickListener {

    fun onShareFriendClick(friendCircle: String)
}
