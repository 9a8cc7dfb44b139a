package com.cymerio.component.auth.event

/**
 * 登录失败事件
 */
data class LoginFailEvent(val throwable: Throwable, val signup: Boolean = true)
