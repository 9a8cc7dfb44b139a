/*
 * Receives a progress value; ProgressGenerator reports whole percentages up to 100.
 */
package com.cymerio.seeding.ui.service

interface OnProgressListener {
    fun onProgress(progress: Int)
}
