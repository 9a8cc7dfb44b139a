/*
 * Builds three NumberPickers from a start time. The day picker lists DAYS dates counted from
 * today's local midnight and labelled MM-dd; the hour and minute pickers take the start time's own
 * hour and minute. On confirm the chosen day is copied from that midnight and set to the picked
 * hour and minute. The resulting milliseconds are checked against the current clock before they
 * are handed on.
 */
package com.cymerio.seeding.ui.sendassitant

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.cymerio.seeding.R
import com.cymerio.widget.toast.ToastUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks the send time of an article: a day from today on, an hour and a minute. A time that is
 * not later than now is refused; a valid one goes to the host's [OnTimeChangedListener].
 */
class TimeDialogFragment : DialogFragment() {

    private lateinit var dayPicker: NumberPicker
    private lateinit var hourPicker: NumberPicker
    private lateinit var minutePicker: NumberPicker
    /**
     * Taken once when the fragment is created, at local midnight; every day index counts from it.
     */
    private val today: Calendar = startOfToday()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_time_picker, container, false)
        dialog?.setTitle(R.string.assistant_send_time)
        val initial = Calendar.getInstance().apply {
            // Without an argument the dialog starts at the current time.
            timeInMillis = arguments?.getLong(ARG_TIME) ?: System.currentTimeMillis()
        }
        val dayFormat = SimpleDateFormat("MM-dd", Locale.CHINA)
        dayPicker = view.findViewById<NumberPicker>(R.id.dayPicker).apply {
            minValue = 0
            maxValue = DAYS - 1
            // Label i is dayAt(i) formatted, so index 0 shows today's date and index 6 the date
            // six days later.
            displayedValues = Array(DAYS) { dayFormat.format(dayAt(it).time) }
            // Whole days between the start time and today's midnight, clamped to 0..6; e.g. 30
            // hours after midnight gives 30/24 = 1, tomorrow, a past time gives 0 and one beyond
            // the week gives 6.
            value = ((initial.timeInMillis - today.timeInMillis) / DAY_MS).toInt().coerceIn(0, DAYS - 1)
        }
        hourPicker = view.findViewById<NumberPicker>(R.id.hourPicker).apply {
            minValue = 0
            maxValue = 23
            value = initial.get(Calendar.HOUR_OF_DAY)
        }
        minutePicker = view.findViewById<NumberPicker>(R.id.minutePicker).apply {
            minValue = 0
            maxValue = 59
            value = initial.get(Calendar.MINUTE)
        }
        view.findViewById<View>(R.id.confirmBtn).setOnClickListener { confirm() }
        return view
    }

    /**
     * The pickers exist only after onCreateView, so this must not be called earlier.
     */
    fun setTime(day: Int, hour: Int, minute: Int) {
        dayPicker.value = day
        hourPicker.value = hour
        minutePicker.value = minute
    }

    /**
     * Clones so today itself never moves; adding to DAY_OF_YEAR carries over month and year ends.
     */
    private fun dayAt(index: Int): Calendar =
        (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, index) }

    private fun confirm() {
        // Seconds and milliseconds stay 0 from the midnight copy, so the time falls exactly on the
        // minute.
        val time = dayAt(dayPicker.value).apply {
            set(Calendar.HOUR_OF_DAY, hourPicker.value)
            set(Calendar.MINUTE, minutePicker.value)
        }.timeInMillis
        // Equal counts as too early: e.g. today at the current minute is refused, because its
        // seconds are zeroed and so it is not after now.
        if (time <= System.currentTimeMillis()) {
            ToastUtil.show(R.string.assistant_choose_invalid_time)
            return
        }
        (activity as? OnTimeChangedListener)?.onTimeChanged(time)
        // Closes the dialog even when the host has already saved its state.
        dismissAllowingStateLoss()
    }

    companion object {
        private const val ARG_TIME = "time"
        private const val DAYS = 7
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        private const val DAY_MS = 24 * 60 * 60 * 1000L

        private fun startOfToday(): Calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        fun newInstance(time: Long) = TimeDialogFragment().apply {
            arguments = Bundle().apply { putLong(ARG_TIME, time) }
        }
    }
}
