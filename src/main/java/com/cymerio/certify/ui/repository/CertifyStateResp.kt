/*
 * Certification state reply; an isverified value of 1 counts as passed.
 */
package com.cymerio.certify.ui.repository

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.maskPrivateTxt

@Keep
data class CertifyStateResp(
    val isverified: Int,
    val name: String?
) {
    fun isPass(): Boolean {
        return isverified == 1
    }

    /**
     * If not passed, this is empty; if passed with a null or blank name, it is a single space;
     * otherwise the name goes through maskPrivateTxt with "*", 1 and length - 1.
     */
    val realName: String
        get() {
            return if (isPass()) {
                if (name.isNullOrBlank()) {
                    " "
                } else {
                    name.maskPrivateTxt("*", 1, name.length - 1)
                }
            } else {
                String.empty()
            }
        }
}
