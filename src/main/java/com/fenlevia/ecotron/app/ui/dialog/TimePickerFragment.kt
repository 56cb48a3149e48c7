/*
 * Shows a time picker opening on the current time and passes the confirmed hours and minutes to
 * the listener given through setListener; with none set, the choice is dropped.
 */
package com.fenlevia.ecotron.app.ui.dialog

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class TimePickerFragment : DialogFragment() {

    interface OnTimeSelectedListener {
        /** hours run from 0 to 23. */
        fun onTimeSelected(hours: Int, minutes: Int)
    }

    private var listener: OnTimeSelectedListener? = null

    fun setListener(listener: OnTimeSelectedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        // false shows an AM/PM picker, yet the callback still gets hours from 0 to 23.
        return TimePickerDialog(requireContext(), { _, hours, minutes ->
            listener?.onTimeSelected(hours, minutes)
        }, c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE], false)
    }
}
