package com.cymerio.component.auth.event

/**
 * 需要登录事件
 */
class LoginNeedEvent
