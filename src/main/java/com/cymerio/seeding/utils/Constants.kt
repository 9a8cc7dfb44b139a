/*
 * Holds paths to an Assistant subfolder inside the shared public Pictures and Movies directories.
 */
package com.cymerio.seeding.utils

import android.os.Environment

object Constants {
    val picturesDir = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath}/Assistant"
    val moviesDir = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath}/Assistant"
}
