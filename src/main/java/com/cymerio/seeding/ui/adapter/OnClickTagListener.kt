/*
 * A single callback that passes a tapped tag's string to its host.
 */
package com.cymerio.seeding.ui.adapter

interface OnClickTagListener {
    fun onClickTag(tag: String)
}
