// Stands in for SingleDateAndTimePickerDialog of the SingleDateAndTimePicker library
// (com.github.florent37.singledateandtimepicker), which no registry here serves: a small
// replacement written from the app's calls. display() shows a dialog with a DatePicker when a date
// part is to be displayed and a TimePicker when hours or minutes are; OK hands the chosen Date to
// the listener. curved() only concerns the original's wheels and changes nothing here.
package com.github.florent37.singledateandtimepicker.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import java.util.Calendar
import java.util.Date

/**
 * A builder gathers the dialog settings, and display() builds the pickers from them, starting at
 * defaultDate or the current time. OK copies the picked date and time into that calendar and hands
 * it to the listener. dismiss() closes the dialog last shown by this builder, or does nothing
 * before display().
 */
class SingleDateAndTimePickerDialog {

    interface Listener {
        fun onDateSelected(date: Date)
    }

    class Builder(private val context: Context) {
        private var mainColor: Int? = null
        private var bottomSheet = false
        private var displayMinutes = false
        private var displayHours = false
        private var displayDays = false
        private var displayMonth = false
        private var displayYears = false
        private var displayDaysOfMonth = false
        private var displayAmPm = false
        private var minutesStep = 1
        private var defaultDate: Date? = null
        private var maxDate: Date? = null
        private var listener: Listener? = null
        private var dialog: AlertDialog? = null

        fun mainColor(color: Int): Builder { mainColor = color; return this }
        fun bottomSheet(): Builder { bottomSheet = true; return this }
        fun curved(): Builder = this
        fun displayMinutes(display: Boolean): Builder { displayMinutes = display; return this }
        fun displayHours(display: Boolean): Builder { displayHours = display; return this }
        fun displayDays(display: Boolean): Builder { displayDays = display; return this }
        fun displayMonth(display: Boolean): Builder { displayMonth = display; return this }
        fun displayYears(display: Boolean): Builder { displayYears = display; return this }
        fun displayDaysOfMonth(display: Boolean): Builder { displayDaysOfMonth = display; return this }
        fun displayAmPm(display: Boolean): Builder { displayAmPm = display; return this }
        fun minutesStep(step: Int): Builder { minutesStep = step; return this }
        fun defaultDate(date: Date?): Builder { defaultDate = date; return this }
        fun maxDateRange(date: Date): Builder { maxDate = date; return this }
        fun listener(listener: Listener): Builder { this.listener = listener; return this }

        fun display() {
            val calendar = Calendar.getInstance()
            defaultDate?.let { calendar.time = it }
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            val datePicker = if (displayDays || displayDaysOfMonth || displayMonth || displayYears) DatePicker(context) else null
            datePicker?.let { picker ->
                maxDate?.let { picker.maxDate = it.time }
                picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                content.addView(picker)
            }
            val timePicker = if (displayHours || displayMinutes) TimePicker(context) else null
            timePicker?.let { picker ->
                picker.setIs24HourView(!displayAmPm)
                picker.hour = calendar.get(Calendar.HOUR_OF_DAY)
                picker.minute = calendar.get(Calendar.MINUTE)
                content.addView(picker)
            }
            val shown = AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    datePicker?.let { calendar.set(it.year, it.month, it.dayOfMonth) }
                    timePicker?.let {
                        calendar.set(Calendar.HOUR_OF_DAY, it.hour)
                        // Here the TimePicker offers every minute and the choice is rounded down
                        // to the step only on OK, unlike the library, whose minute wheel offers
                        // only multiples of the step.
                        calendar.set(Calendar.MINUTE, it.minute - it.minute % minutesStep)
                    }
                    listener?.onDateSelected(calendar.time)
                }
                .create()
            if (bottomSheet) shown.window?.setGravity(Gravity.BOTTOM)
            dialog = shown
            shown.show()
            mainColor?.let { shown.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it) }
        }

        fun dismiss() {
            dialog?.dismiss()
        }
    }
}
