/*
 * Declares an event class with no state and a single selection query.
 */
package com.cymerio.qassistant.ui.task.model

class SelectOneEvent {
    fun isSelected(): Boolean {
        throw NullPointerException()
    }

}
