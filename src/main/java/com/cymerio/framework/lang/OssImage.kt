/*
 * Turns an image URL into a resized form by dropping its query and appending a resize query.
 */
package com.cymerio.framework.lang

fun String.originAvatar(): String {
    val index = indexOf("?")
    return if (index != -1) {
        substring(0, index)

    } else this
}

/**
 * For example, "a.png?v=2" becomes "a.png?x-oss-process=image/resize,m_lfit,h_100,w_100".
 */
fun String.smallAvatar(size: Int = 100): String {
    val origin = originAvatar()
    return "$origin?x-oss-process=image/resize,m_lfit,h_$size,w_$size"
}
