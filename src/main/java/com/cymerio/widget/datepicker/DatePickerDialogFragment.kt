/*
 * Shows the platform date picker preset to an optional date, capped at today, and reports the
 * choice to an OnDateSelectedListener. Months are 1-based for callers both ways: newInstance
 * subtracts one going in, and the dialog callback adds one coming out.
 */
package com.cymerio.widget.datepicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import kotlin.math.max

/**
 * The listener and the date are constructor arguments, so a framework-recreated instance has none
 * and closes at once.
 */
class DatePickerDialogFragment(
    private val listener: OnDateSelectedListener? = null,
    private val year: Int? = null,
    private val month: Int? = null,
    private val dayOfMonth: Int? = null,
) : DialogFragment() {
    companion object {
        /**
         * A month of 3 is stored as 2, Calendar's March; 0 or a negative month clamps to 0.
         */
        fun newInstance(
            listener: OnDateSelectedListener,
            year: Int?,
            month: Int?,
            dayOfMonth: Int?
        ): DatePickerDialogFragment {
            // month comes in 1-based, Calendar expects it 0-based
            return DatePickerDialogFragment(
                listener,
                year,
                month?.let { max(0, it - 1) },
                dayOfMonth
            )
        }
    }

    fun show(manager: FragmentManager) = super.show(manager, "DatePickerDialogFragment")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (listener == null) dismissAllowingStateLoss()
        // The calendar starts at the current time and each non-null field overrides one part, so
        // passing only year 2000 opens on today's month and day in 2000.
        val calendar = Calendar.getInstance()
        year?.let {
            calendar[Calendar.YEAR] = it
        }
        month?.let {
            calendar[Calendar.MONTH] = it
        }
        dayOfMonth?.let {
            calendar[Calendar.DAY_OF_MONTH] = it
        }
        // activity!! throws if the fragment is not attached to an activity when the dialog is
        // created.
        val datePickerDialog = DatePickerDialog(
            activity!!,
            { _, chosenYear, chosenMonth, chosenDate ->
                listener?.onDateSelected(chosenYear, chosenMonth + 1, chosenDate)
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val picker = datePickerDialog.datePicker
            setMaxDateToToday(picker)
        }
        return datePickerDialog
    }

    /**
     * Uses the current instant, so any day after today cannot be chosen.
     */
    fun setMaxDateToToday(picker: DatePicker) {
        val calendar = Calendar.getInstance()
        picker.maxDate = calendar.timeInMillis
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
