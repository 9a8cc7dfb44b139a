/*
 * Reports whether a file exists at the path, treating null as absent.
 */
package com.cymerio.framework.lang

import java.io.File

fun fileExists(path: String?): Boolean {
    return if (path == null) {
        false
    } else File(path).exists()
}
