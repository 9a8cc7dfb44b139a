/*
 * Event wrapping a single code string.
 */
package com.cymerio.component.wx

data class GetWxCodeEvent(val code: String)
