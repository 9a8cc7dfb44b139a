/*
 * Immutable value holding a user's uid, nick and avatar strings.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class TaskUser(val uid: String, val nick: String, val avatar: String)
