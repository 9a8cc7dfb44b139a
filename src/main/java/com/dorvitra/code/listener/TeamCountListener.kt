/*
 * Callback through which an implementer receives a list of tab labels.
 */
package com.dorvitra.code.listener

interface TeamCountListener {
    fun setTabLabels(tabLabels: List<String>)
}
