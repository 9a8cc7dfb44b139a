package com.cymerio

import android.os.Environment
import java.io.File

/**
 * Where the app keeps the pictures and videos it saves for the user to share.
 */
class Constants private constructor() {

    fun getPicturesPath(): String = folder(Environment.DIRECTORY_PICTURES)

    fun getMoviesPath(): String = folder(Environment.DIRECTORY_MOVIES)

    /**
     * Both paths end in the same qassistant folder. The folder is only named here and is never
     * created.
     */
    private fun folder(type: String): String =
        File(Environment.getExternalStoragePublicDirectory(type), "qassistant").absolutePath

    companion object {
        val instance = Constants()
    }
}
