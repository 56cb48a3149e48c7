/*
 * Lets the user pick a date and turn-on and turn-off times for the selected machine, then sends a
 * schedule request through the dashboard view model. onCreate runs initUI (labels, tint,
 * listeners), then init (defaults to today and seeds the builders), then observe (tracks
 * connectivity). The date and time picker callbacks share dateStamp, sTimeStamp, eTimeStamp and
 * the startTs and endTs builders, so the "date time" strings and their parsed turnOnTime and
 * turnOffTime stay in step. The finish button checks connectivity, the date, both picks, nonzero
 * times and on-before-off, in that order, before passing the builder strings and the repeat flag
 * to scheduleOnOff.
 */
package com.fenlevia.ecotron.app.ui.activity

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.fenlevia.ecotron.app.R
import com.fenlevia.ecotron.app.databinding.ActivityDeviceDashScheduleBinding
import com.fenlevia.ecotron.app.db.entity.Machine
import com.fenlevia.ecotron.app.ui.dialog.DatePickerFragmentDialog
import com.fenlevia.ecotron.app.ui.dialog.TimePickerFragment
import com.fenlevia.ecotron.app.util.EcotronUtil
import com.fenlevia.ecotron.app.util.NetworkConnectionLiveData
import com.fenlevia.ecotron.app.viewmodel.DeviceDashboardViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

class DeviceDashScheduleActivity : BaseActivity(), DatePickerFragmentDialog.OnDateSelectedListener,
    TimePickerFragment.OnTimeSelectedListener {

    /**
     * Mirrors the repeat checkbox and is passed as the last argument to scheduleOnOff.
     */
    var weekParam = false
    private var isInternetConnected = false
    private lateinit var binding: ActivityDeviceDashScheduleBinding
    /**
     * Its first read, in initUI, also creates deviceDashVm through the lazy view model below.
     */
    private val selectedMachine: Machine by lazy { deviceDashVm.getSelectedMac() }
    private val deviceDashVm: DeviceDashboardViewModel by lazy {
        ViewModelProvider(this).get(DeviceDashboardViewModel::class.java)
    }

    lateinit var dateStamp: String
    lateinit var timeStamp: String
    lateinit var preFilledTurnOnTime: String
    lateinit var preFilledTurnOffTime: String

    var isTurnOnTimeSelected: Boolean = false
    var isTurnOffTimeSelected: Boolean = false

    /**
     * Hold the "date time" strings sent to scheduleOnOff. They are cleared and rebuilt whenever
     * the date or the matching time is picked.
     */
    lateinit var startTs: StringBuilder
    lateinit var endTs: StringBuilder
    /**
     * Parsed by EcotronUtil.convertDateToTimeStamp from the builder text. The finish button treats
     * 0 as not chosen and compares the two values for order.
     */
    private var turnOnTime: Long = 0
    private var turnOffTime: Long = 0

    private val jobUUID = UUID.randomUUID().toString()
    private var randomUUID: String? = null
    private var selectedTimeStamp: String = ""

    /**
     * The on-time listener sets this to 1 and the off-time listener sets it to 2 before the dialog
     * opens. onTimeSelected routes to the off fields for any value other than 1.
     */
    var timePickerType: Int = 1
    var selectedDate: String = ""
    /**
     * Hold the last picked "HH:mm" strings, so onDateSelected can rebuild the builders without a
     * new time pick.
     */
    var sTimeStamp:String = ""
    var eTimeStamp:String = ""

    /**
     * Until a time is picked, both builders read today's date followed by a space.
     */
    fun init() {
        startTs = StringBuilder()
        endTs = StringBuilder()

        dateStamp = EcotronUtil.getTodayDate()
        binding.addDateTextView.text = EcotronUtil.getTodayDateUI()
        timeStamp = EcotronUtil.getTodayTimeStamp()
        // onDateSelected replaces this label with the chosen date plus six days.
        binding.addRepeatCheckBox.text = "Repeats Everyday till ${EcotronUtil.getEWDUI()}"

        startTs.append(dateStamp).append(" ")
        endTs.append(dateStamp).append(" ")

        randomUUID = EcotronUtil.getRandomUUID()
    }

    override fun initUI() {

        binding.machineNameTextView.text = selectedMachine.name

        // Only active == 1 gives the green tint. Any other value gives grey.
        if (selectedMachine.active == 1)
            binding.wifiConnectivityImageView.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this, R.color.set_green))
        else
            binding.wifiConnectivityImageView.imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.text_color_med_grey
                    )
                )

        binding.addDateTextView.setOnClickListener {
            val c = DatePickerFragmentDialog()
            c.setListener(this)
            c.show(supportFragmentManager, DatePickerFragmentDialog::class.simpleName)
        }
        // A new picker is made on each click. timePickerType is set before show, so the shared
        // callback knows which time it receives.
        binding.addOnTime.setOnClickListener {
            timePickerType = 1
            val c = TimePickerFragment()
            c.setListener(this)
            c.show(supportFragmentManager, TimePickerFragment::class.simpleName)
        }
        binding.addOffTime.setOnClickListener {
            timePickerType = 2
            val c = TimePickerFragment()
            c.setListener(this)
            c.show(supportFragmentManager, TimePickerFragment::class.simpleName)
        }
        binding.addRepeatCheckBox.setOnCheckedChangeListener { _, b ->
            weekParam = b
        }

        binding.finishButton.setOnClickListener {
            // selectedDate is set only by the date picker. When it is non-empty it replaces the
            // dateStamp that init set to today.
            if(selectedDate.isNotEmpty()){
                dateStamp=selectedDate
            }
            if (!isInternetConnected) {
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Please make sure you have an active internet connection.", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            } else if (dateStamp.isEmpty()) {
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Please select the date of schedule.", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            } else if (!isTurnOnTimeSelected) {
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Please select the motor on time.", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            } else if (!isTurnOffTimeSelected) {
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Please select the motor off time.", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            } else if (turnOnTime == 0L) {
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Please select the turn on time of schedule.", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            } else if (turnOffTime == 0L) {
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Please select the turn off time of schedule.", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            } else if (turnOnTime < turnOffTime) {

                Log.d("DASH_SC", "$startTs : $endTs")
                deviceDashVm.scheduleOnOff(
                    selectedMachine.name, startTs.toString(), endTs.toString(), weekParam
                )
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Schedule Request added", Toast.LENGTH_SHORT
                ).show()
                finish()

            } else {
                Toast.makeText(
                    this@DeviceDashScheduleActivity,
                    "Turn on time must be before turn off time.", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun observe() {
        // A new LiveData is made here. isInternetConnected stays false until its first value
        // arrives, and until then the finish button shows the connection toast.
        NetworkConnectionLiveData(this).observe(this) {
            isInternetConnected = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceDashScheduleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initUI only registers listeners and reads selectedMachine, so it may run first. The
        // lateinit builders are set in init before any click can reach them.
        initUI()
        init()
        observe()

    }

    override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Calendar.set(year, month, day) keeps the current time of day. month is zero-based, so it
        // becomes month + 1 in the strings.
        calendar[year, month] = dayOfMonth
        val date = "$dayOfMonth-${month + 1}-$year"
        // The numbers are not zero-padded. Month index 2 and day 5 give "-3-5" after the year.
        dateStamp = "$year-${month + 1}-$dayOfMonth"
        selectedDate= "$year-${month + 1}-$dayOfMonth"
        binding.addDateTextView.text = date

        val sdtf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        selectedTimeStamp = sdtf.format(calendar.time)

        // The builders are rebuilt with the new date and keep any times already chosen. sTimeStamp
        // and eTimeStamp stay empty until a time is picked, and an empty time reads as 0.
        startTs.delete(0, startTs.length)
        endTs.delete(0, endTs.length)

        startTs.append(dateStamp).append(" ")
        startTs.append(sTimeStamp)

        endTs.append(dateStamp).append(" ")
        endTs.append(eTimeStamp)
        // Both times are parsed again against the new date, so the ordering check in finish uses
        // the current date.
        turnOnTime = EcotronUtil.convertDateToTimeStamp(startTs.toString())
        turnOffTime = EcotronUtil.convertDateToTimeStamp(endTs.toString())

        val sevenDays = Calendar.getInstance()
        sevenDays[year, month] = dayOfMonth
        // Adding 6 days makes the label span seven days including the chosen day. Calendar rolls
        // over month ends, so day 25 of a 30-day month gives day 1 of the next month.
        sevenDays.add(Calendar.DAY_OF_MONTH, 6)
        val lastDate = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(sevenDays.time)
        binding.addRepeatCheckBox.visibility = View.VISIBLE
        binding.addRepeatCheckBox.text = "Repeats Everyday till $lastDate"
        // The field selectedDate keeps the year-first form, and only the label gets dd-MM-yyyy,
        // replacing the text set above.
        val selectedDateUI = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.time)
        binding.addDateTextView.text = selectedDateUI
    }


    override fun onTimeSelected(hours: Int, minutes: Int) {
        val meridiem: String

        // 12-hour display value and its AM/PM marker
        val displayHours = if (hours == 12) {
            meridiem = "PM"
            hours
        } else if (hours > 12) {
            meridiem = "PM"
            hours - 12
        } else {
            meridiem = "AM"
            if (hours == 0) 12 else hours
        }

        // This formats the 24-hour hours, not displayHours. Picking 14 and 5 gives "14:05" for the
        // timestamps and "02:05 PM" on the label.
        val hourString = String.format("%02d", hours)
        val minuteString = String.format("%02d", minutes)

        val time = "$hourString:$minuteString"

        // Each timestamp uses the current dateStamp. A later date pick moves both to that date.
        val dateTime = "$dateStamp $time"
        // Only the chosen side's epoch value is updated. The other side keeps its last value.
        if (timePickerType == 1) {
            turnOnTime = EcotronUtil.convertDateToTimeStamp(dateTime)
        } else {
            turnOffTime = EcotronUtil.convertDateToTimeStamp(dateTime)
        }

        val timeInAmPm = String.format("%02d", displayHours) + ":" + minuteString + " " + meridiem
        if (timePickerType == 1) {
            isTurnOnTimeSelected = true
            binding.addOnTime.text = timeInAmPm
            // The builder is cleared before the date and time are appended, so a second pick
            // replaces the first instead of appending to it.
            startTs.delete(0, startTs.length)
            startTs.append(dateStamp).append(" ")
            startTs.append(time)
            // Saved so that a later date pick can rebuild startTs with this time.
            sTimeStamp = time
        } else {
            isTurnOffTimeSelected = true
            binding.addOffTime.text = timeInAmPm
            endTs.delete(0, endTs.length)
            endTs.append(dateStamp).append(" ")
            endTs.append(time)
            // Saved so that a later date pick can rebuild endTs with this time.
            eTimeStamp = time
        }
    }
}
