/*
 * Serializes objects to JSON and parses JSON strings or streams into objects and lists, using Gson
 * built with HTML escaping off and lenient parsing on. Most methods share the one DEFAULT
 * instance, while parseListFromStream builds a fresh Gson with the same settings on each call.
 * List parsing reads the whole input as a tree and converts each array element on its own with the
 * given class.
 */
package com.cymerio.framework.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.cymerio.framework.lang.empty
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type

object GsonUtils {

    val DEFAULT: Gson = GsonBuilder().disableHtmlEscaping().setLenient().create()

    @JvmField
    val instance: GsonUtils = this

    fun getDefaultGson(): Gson = DEFAULT

    fun createGson(): Gson {
        return GsonBuilder()
            .disableHtmlEscaping()
            .setLenient()
            .create()
    }

    /**
     * Any exception from serialization is swallowed and an empty string is returned, so a failure
     * looks the same as empty output.
     */
    fun toJson(obj: Any): String {
        return try {
            DEFAULT.toJson(obj)
        } catch (e: Exception) {
            String.empty()
        }
    }

    fun <T> parseList(json: String, classOfT: Class<T>): List<T> {
        val list: MutableList<T> = ArrayList()
        // asJsonArray throws when the root is not an array (for example a single object), and that
        // exception reaches the caller.
        val iterable = JsonParser().parse(json).asJsonArray
        for (obj in iterable) {
            list.add(DEFAULT.fromJson(obj, classOfT))
        }
        return list
    }

    fun <T> toList(json: String, classOfT: Class<T>): List<T> = parseList(json, classOfT)


    fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return DEFAULT.fromJson(json, classOfT)
    }

    fun <T> parseString(json: String, classOfT: Class<T>): T = fromJson(json, classOfT)

    fun <T> fromJson(json: String, clazz: Type): T {
        return DEFAULT.fromJson(json, clazz)
    }

    fun <T> parseListFromStream(inputStream: InputStream, classOfT: Class<T>): List<T> {
        val list: MutableList<T> = ArrayList()
        val reader = InputStreamReader(inputStream)
        val gson = createGson()
        val jsonArray = JsonParser().parse(reader).asJsonArray
        for (obj in jsonArray) {
            list.add(gson.fromJson(obj, classOfT))
        }
        return list.toList()

    }
}
