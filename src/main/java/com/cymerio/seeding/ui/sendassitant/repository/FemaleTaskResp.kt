/*
 * Response wrapper whose isSuccess is true only when result equals 0.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

@Keep
data class FemaleTaskResp(val result: Int) {
    val isSuccess get() = result == 0
}
