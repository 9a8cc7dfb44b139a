/*
 * Holds the outcome of a certification step as a success flag and an error message that defaults
 * to empty, compared by value on both fields.
 */
package com.cymerio.certify.ui.model

import com.cymerio.framework.lang.empty

class CertifyResult(val isSuccess: Boolean, val errorMsg: String = String.empty()) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            if (other is CertifyResult) {
                other.isSuccess == isSuccess && other.errorMsg == errorMsg
            } else {
                false
            }
        }
    }


    /**
     * A true flag adds 31, so true with message m hashes to 31 + m.hashCode() and false to
     * m.hashCode().
     */
    override fun hashCode(): Int {
        return (if (isSuccess) 1 else 0) * 31 + errorMsg.hashCode()
    }


    override fun toString(): String {
        return "CertifyResult(isSuccess=$isSuccess, errorMsg=$errorMsg)"
    }
}
