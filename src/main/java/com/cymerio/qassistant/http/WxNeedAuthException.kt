/*
 * Message-only exception that WxNeedAuthInterceptor throws for its two response status codes.
 */
package com.cymerio.qassistant.http

class WxNeedAuthException(msg: String): Exception(msg)
