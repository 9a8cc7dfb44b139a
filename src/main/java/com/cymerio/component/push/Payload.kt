/*
 * Gson wrapper that holds a push message under its body key.
 */
package com.cymerio.component.push

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Payload(@SerializedName("body") val body: PushBody)
