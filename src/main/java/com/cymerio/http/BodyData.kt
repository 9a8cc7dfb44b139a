/*
 * Wraps a single value of any type under a data field.
 */
package com.cymerio.http

import androidx.annotation.Keep

@Keep
data class BodyData<T>(val data: T)
