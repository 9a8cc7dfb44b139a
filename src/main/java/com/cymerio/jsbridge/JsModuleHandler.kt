/*
 * Keeps registered JsMethods in a map from module name to a map keyed by method name, both in
 * insertion order, and dispatches calls by those two names. A later registration under the same
 * names replaces the earlier one and logs a warning.
 */
package com.cymerio.jsbridge

import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

open class JsModuleHandler {

    private val modules = LinkedHashMap<String, MutableMap<String, JsMethod>>()

    fun registerMethod(method: JsMethod) {
        val methods = modules[method.moduleName] ?: LinkedHashMap<String, JsMethod>().also {
            modules[method.moduleName] = it
        }
        putMethod(methods, method)
    }

    private fun putMethod(methods: MutableMap<String, JsMethod>, method: JsMethod) {
        if (methods.containsKey(method.methodName)) {
            KLog.warn("JsModuleHandler", "registerMethod ${method.methodName} duplication , and will be override")
        }
        methods[method.methodName] = method
    }

    fun invoke(moduleName: String, methodName: String, param: String?, callbackId: String?): JsResponse? {
        val methods = modules[moduleName]
        if (methods == null) {
            KLog.warn("JsModuleHandler", "invoke $moduleName null")
            return JsResponse.error(-2, "module not found")
        }
        val method = methods[methodName]
        KLog.debug("JsModuleHandler", "invoke get method:$method")
        // An unknown method in a known module is not an error: it returns code 0 with empty data,
        // unlike the -2 for an unknown module.
        return method?.invoke(param, callbackId) ?: JsResponse.ofData(String.empty())
    }

    /**
     * Releases every method's holder but leaves the maps filled.
     */
    fun destroyAll() {
        modules.values.forEach { methods ->
            methods.forEach {
                it.value.release()
            }
        }
    }
}
