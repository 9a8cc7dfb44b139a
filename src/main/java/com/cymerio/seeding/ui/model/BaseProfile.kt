/*
 * Holds one profile's uid, nick and avatar strings; @Keep protects it from shrinking.
 */
package com.cymerio.seeding.ui.model

import androidx.annotation.Keep

@Keep
data class BaseProfile(val uid: String, val nick: String, val avatar: String)
