/*
 * Describes one share event for reporting; fixed fields default to constants, and uid is read from
 * LoginUtil each time an instance is built.
 */
package com.cymerio.seeding.ui.share

import androidx.annotation.Keep
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.lang.empty

@Keep
data class ReportInfo(
    val app: String = "10011",
    val platform: String = "3",
    val module: String = "SHARE",
    val uid: String = LoginUtil.getLastUid().toString(),
    val scene: String = "SELLER_RECOMMEND",
    var action: String = String.empty(),
    var spu: String = String.empty(),
    var share_action: String = String.empty(),
    var zcid:String
)
