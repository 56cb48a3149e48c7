/*
 * Shows a date picker opening on today's date and passes the confirmed date to the one listener
 * given through setListener; with no listener set, the choice is dropped.
 */
package com.fenlevia.ecotron.app.ui.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class DatePickerFragmentDialog : DialogFragment() {

    interface OnDateSelectedListener {
        /** month is zero-based, as the picker gives it. */
        fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
    }

    private var listener: OnDateSelectedListener? = null

    fun setListener(listener: OnDateSelectedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        // The picker's month stays zero-based here, so January arrives as 0 and March as 2.
        return DatePickerDialog(requireContext(), { _, year, month, dayOfMonth ->
            listener?.onDateSelected(year, month, dayOfMonth)
        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
    }
}
