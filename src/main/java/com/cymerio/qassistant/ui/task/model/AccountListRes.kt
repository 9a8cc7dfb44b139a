/*
 * Wraps the list of accounts carried by an account list response.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class AccountListRes(
    val accountList : List<Account>
)
