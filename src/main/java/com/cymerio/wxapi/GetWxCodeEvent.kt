package com.cymerio.wxapi

/**
 * Event carrying the code returned by WeChat authorization.
 */
data class GetWxCodeEvent(val code:String)
