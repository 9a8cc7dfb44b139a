/*
 * Object exposed to page script that sends every call to a JsModuleHandler. Each registered method
 * is bound to the holder first, and release tears all modules down.
 */
package com.cymerio.jsbridge

import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.LikeJsBridgeHolder

class JavascriptInterface(private val holder: LikeJsBridgeHolder){

    private val moduleHandler =  JsModuleHandler()

    fun registerMethod(jsMethod: JsMethod){
        // The holder is attached before registration, so every method can reach it when it is
        // invoked.
        moduleHandler.registerMethod(jsMethod.apply {
            this.holder = this@JavascriptInterface.holder
        })
    }

    /**
     * Only this annotated method is callable from script; the calls arrive on a WebView background
     * thread, not the main thread.
     */
    @android.webkit.JavascriptInterface
    fun invoke(moduleName: String , method: String , params: String? , cb: String?):String{
        KLog.debug("JavascriptInterface", "invoke $moduleName,$method,$params,$cb")
        // The handler's result is returned to script as its string form.
        return moduleHandler.invoke(moduleName, method, params, cb).toString()
    }

    fun release(){
        moduleHandler.destroyAll()
    }
}
