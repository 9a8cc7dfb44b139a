/*
 * Singleton registry of the bridge methods a page can call; it starts with the built-in handlers,
 * and more can be added at runtime.
 */
package com.cymerio.jsbridge.module

import com.cymerio.jsbridge.api.JsMethod

object JsMethodManager {

    val instance: JsMethodManager
        get() = this

    private val mutableMethods = mutableListOf(
        ShowToast(),
        Return2Main(),
        GetToken(),IsLogin(),ShowLogin(),LoginAndRefresh(),
        Finish(),
        CustomActionBar(),
        Copy2Clipboard(),
        GetAppName(),
        GetUserId()
    )

    val methods: List<JsMethod>
        get() = mutableMethods.toList()

    fun addMethod(jsMethod: JsMethod) { 
        // No duplicate check: a second method with the same name is appended too.
        mutableMethods.add(jsMethod)
    }
}
