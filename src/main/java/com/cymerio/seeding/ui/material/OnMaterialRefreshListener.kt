/*
 * Lets a host expose a way for its pages to stop the pull-to-refresh animation.
 */
package com.cymerio.seeding.ui.material

interface OnMaterialRefreshListener {
    fun finishRefreshing()
}
