/*
 * Request body holding an id and a zcid; groupUser is String.empty() when it is omitted.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class FemaleTaskReq(val id: String, val zcid: String, val groupUser: String = String.empty())
