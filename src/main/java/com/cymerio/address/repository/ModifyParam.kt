/*
 * Request body for udb/alteraddress: the address id and its JSON serialization.
 */
package com.cymerio.address.repository

import androidx.annotation.Keep

@Keep
data class ModifyParam(@Keep val id: String, @Keep val data: String)
