/*
 * Drives the schedule screen under Robolectric as a user would: it starts the activity with a
 * Machine extra, taps views, confirms the date and time dialogs, and reads back texts, tints and
 * toasts. Each tap idles the main looper, so click handlers and dialog callbacks have run before
 * the asserts. The finish test serves the port of the app's base URL with a local stub and reads
 * the JSON body the screen sent.
 */
package com.fenlevia.ecotron.app.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenlevia.ecotron.app.R
import com.fenlevia.ecotron.app.db.entity.Machine
import com.fenlevia.ecotron.app.viewmodel.DeviceDashboardViewModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ScheduleBackend
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeviceDashScheduleActivityTest {

    private val mac = "AA:BB:CC:DD:EE:FF"

    /** Starts the screen as the dashboard does, for the machine it selected. */
    private fun start(active: Int = 1): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceDashScheduleActivity::class.java)
            .putExtra(DeviceDashboardViewModel.SELECTED_MACHINE, Machine(mac, active))
        // setup() runs create, start and resume, so views are bound when it returns.
        return Robolectric.buildActivity(DeviceDashScheduleActivity::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Compares the icon's tint colour; an image without a tint list fails with a
     * NullPointerException.
     */
    private fun Activity.tint(id: Int) = findViewById<ImageView>(id)!!.imageTintList!!.defaultColor

    private fun View.tap() {
        performClick()
        // Runs the work the click posted, such as showing or dismissing a dialog.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.tap()

    private fun Activity.pickDate(year: Int, month: Int, day: Int) {
        click(R.id.addDateTextView)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month is zero-based; the positive button fires the dialog's listener.
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
    }

    private fun Activity.pickTime(id: Int, hours: Int, minutes: Int) {
        click(id)
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hours, minutes)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
    }

    private fun Activity.finishToast(): String {
        click(R.id.finishButton)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun showsTheSelectedMachineTodayAndItsRepeat() {
        val screen = start()
        val format = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val lastDay = Calendar.getInstance()
        // Six days on: the last day of an everyday repeat.
        lastDay.add(Calendar.DAY_OF_MONTH, 6)
        assertEquals(mac, screen.text(R.id.machineNameTextView))
        assertEquals(screen.getColor(R.color.set_green), screen.tint(R.id.wifiConnectivityImageView))
        assertEquals(format.format(Calendar.getInstance().time), screen.text(R.id.addDateTextView))
        assertEquals("Repeats Everyday till ${format.format(lastDay.time)}", screen.text(R.id.addRepeatCheckBox))

        val inactive = start(active = 0)
        assertEquals(inactive.getColor(R.color.text_color_med_grey), inactive.tint(R.id.wifiConnectivityImageView))
    }

    @Test
    fun pickedDateShowsWithTheLastDayOfItsRepeat() {
        val screen = start()
        // Month 0 is January; six days after 28 January cross into February.
        screen.pickDate(2027, 0, 28)
        assertEquals("28-01-2027", screen.text(R.id.addDateTextView))
        assertEquals("Repeats Everyday till 03-02-2027", screen.text(R.id.addRepeatCheckBox))
    }

    @Test
    fun pickedTimesShowIn12HourForm() {
        val screen = start()
        // 14:05 shows as 02:05 PM; below, noon shows as 12:00 PM and 00:15 as 12:15 AM.
        screen.pickTime(R.id.addOnTime, 14, 5)
        screen.pickTime(R.id.addOffTime, 9, 30)
        assertEquals("02:05 PM", screen.text(R.id.addOnTime))
        assertEquals("09:30 AM", screen.text(R.id.addOffTime))
        screen.pickTime(R.id.addOnTime, 12, 0)
        assertEquals("12:00 PM", screen.text(R.id.addOnTime))
        screen.pickTime(R.id.addOffTime, 0, 15)
        assertEquals("12:15 AM", screen.text(R.id.addOffTime))
    }

    @Test
    fun finishSendsTheScheduleToTheBackend() {
        val app = RuntimeEnvironment.getApplication()
        // The stub takes the port of base_url, which must name one: a URL without a port gives -1.
        val backend = ScheduleBackend(URL(app.getString(R.string.base_url)).port)
        try {
            val screen = start()
            // Month 2 is March, sent as "2027-3-5": date parts unpadded, times padded.
            screen.pickDate(2027, 2, 5)
            screen.pickTime(R.id.addOnTime, 6, 0)
            screen.pickTime(R.id.addOffTime, 18, 30)
            // One tap on the repeat box makes weekParam true.
            screen.click(R.id.addRepeatCheckBox)
            assertEquals("Schedule Request added", screen.finishToast())
            assertTrue(screen.isFinishing)

            // The request goes out on a background thread after the screen finishes, so poll waits
            // up to ten seconds; !! fails the test if nothing came.
            val sent = JSONObject(backend.requests.poll(10, TimeUnit.SECONDS)!!)
            assertEquals(mac, sent.getString("mac"))
            assertEquals("2027-3-5 06:00", sent.getString("startTs"))
            assertEquals("2027-3-5 18:30", sent.getString("endTs"))
            assertTrue(sent.getBoolean("weekParam"))
        } finally {
            // Stopping frees the port for later tests.
            backend.stop()
        }
    }

    @Test
    fun finishRefusesAnIncompleteScheduleWithTheFirstFailingCheck() {
        val screen = start()
        // With a network, the first check to fail is the missing on time.
        assertEquals("Please select the motor on time.", screen.finishToast())
        screen.pickTime(R.id.addOnTime, 18, 0)
        assertEquals("Please select the motor off time.", screen.finishToast())
        screen.pickTime(R.id.addOffTime, 6, 0)
        assertEquals("Turn on time must be before turn off time.", screen.finishToast())
        // A later date moves the on time picked before it too.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        screen.pickDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
        screen.pickTime(R.id.addOffTime, 6, 0)
        assertEquals("Turn on time must be before turn off time.", screen.finishToast())
        // No refused finish closes the screen.
        assertFalse(screen.isFinishing)

        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // From here activeNetworkInfo is null, so a screen started now begins offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        // A fresh screen with nothing picked gets the connection message, so the network check
        // comes before the time checks.
        assertEquals("Please make sure you have an active internet connection.", start().finishToast())
    }
}
