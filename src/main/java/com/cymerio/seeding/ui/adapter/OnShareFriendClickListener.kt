/*
 * A single share callback that passes its host the friendCircle string.
 */
package com.cymerio.seeding.ui.adapter

interface OnShareFriendClickListener {

    fun onShareClick(friendCircle: String)
}
