/*
 * Holds a seller flag string; isSellerFlag() is true only for "1".
 */
package com.cymerio.auth.service

import androidx.annotation.Keep

@Keep
data class SellerStatus(val isSeller: String) {

    fun isSellerFlag(): Boolean = "1" == isSeller
}
