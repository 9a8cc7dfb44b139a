/*
 * Holds the integer code of a playback error as a value compared by that code.
 */
package com.cymerio.player

data class PlayErrorReason(
    val code: Int
) {
}
