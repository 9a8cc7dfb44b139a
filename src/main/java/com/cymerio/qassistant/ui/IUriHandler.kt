/*
 * Contract for scheme-specific URI handlers: getScheme gives the key UriNavigateActivity maps them
 * by, and handleUri acts on a matching URI.
 */
package com.cymerio.qassistant.ui

import android.content.Context
import android.net.Uri

interface IUriHandler {
    fun handleUri(context:Context,uri:Uri)
    fun getScheme():String
}
