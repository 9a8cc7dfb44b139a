/*
 * Serves as the ARouter SerializationService at /service/json, handing every conversion to
 * GsonUtils; init only logs and the companion object is empty.
 */
package com.cymerio.arouter

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import java.lang.reflect.Type

@Route(path = "/service/json")
class JsonServiceImpl: SerializationService {

    override fun <T : Any?> json2Object(input: String, clazz: Class<T>): T {
        return GsonUtils.fromJson(input, clazz)
    }

    override fun object2Json(instance: Any): String {
        return GsonUtils.toJson(instance)
    }

    /**
     * Like json2Object but takes a reflective Type, which can describe generic types such as
     * lists.
     */
    override fun <T : Any?> parseObject(input: String, clazz: Type): T {
        return GsonUtils.fromJson(input, clazz)
    }

    override fun init(context: Context?) {
        KLog.info("JsonServiceImpl", "init")
    }

    companion object
}
