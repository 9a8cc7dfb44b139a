/*
 * Receives an activity result; JsBridgeWebView forwards it to its chrome client.
 */
package com.cymerio.jsbridge

import android.content.Intent

interface OnActivityForResult {
    fun onActivityResult(requestCode: Int, data: Intent)
}
