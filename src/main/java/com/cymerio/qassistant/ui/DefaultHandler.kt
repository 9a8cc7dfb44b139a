/*
 * Fallback handler that gives the whole URI to ARouter unchanged, keyed under String.empty() so
 * UriNavigateActivity uses it for schemes no other handler claims.
 */
package com.cymerio.qassistant.ui

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.lang.empty

class DefaultHandler : IUriHandler {
    override fun handleUri(context: Context, uri: Uri) {
        ARouter.getInstance().build(uri).navigation(context)
    }

    override fun getScheme(): String = String.empty()
}
