/*
 * Request body that carries a serialized JSON string in a single data field.
 */
package com.cymerio.user.remote

import androidx.annotation.Keep

@Keep
data class Data(val data: String)
