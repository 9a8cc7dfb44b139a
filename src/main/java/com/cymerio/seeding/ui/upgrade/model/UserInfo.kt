/*
 * One buyer entry; buyerAvatarUrls reads only its avatarUrl.
 */
package com.cymerio.seeding.ui.upgrade.model

import androidx.annotation.Keep

@Keep
data class UserInfo(
  val id : String,
  val nickName :String,
  val avatarUrl :String
)
