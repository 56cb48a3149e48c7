/*
 * Gives the schedule screen typed references to the views of its layout. inflate builds the root
 * LinearLayout with no parent, and each property looks its view up by id once, while the instance
 * is built, so a missing id throws from inflate rather than at first use.
 */
package com.fenlevia.ecotron.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenlevia.ecotron.app.R

/** View binding of layout/activity_device_dash_schedule.xml, as the generator would write it. */
class ActivityDeviceDashScheduleBinding private constructor(val root: LinearLayout) {

    val machineNameTextView: TextView = view(R.id.machineNameTextView)
    val wifiConnectivityImageView: ImageView = view(R.id.wifiConnectivityImageView)
    val addDateTextView: TextView = view(R.id.addDateTextView)
    val addOnTime: TextView = view(R.id.addOnTime)
    val addOffTime: TextView = view(R.id.addOffTime)
    val addRepeatCheckBox: CheckBox = view(R.id.addRepeatCheckBox)
    val finishButton: Button = view(R.id.finishButton)

    /**
     * T is inferred from the declared type of the property being assigned.
     */
    private fun <T : View> view(id: Int): T = root.findViewById(id)!!

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityDeviceDashScheduleBinding(
            inflater.inflate(R.layout.activity_device_dash_schedule, null, false) as LinearLayout
        )
    }
}
