/*
 * Receives a picked date; the date picker fragment passes months 1-based.
 */
package com.cymerio.widget.datepicker

interface OnDateSelectedListener {
    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)

}
