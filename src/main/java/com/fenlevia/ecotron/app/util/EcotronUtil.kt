/*
 * Formats today's date and time in fixed English patterns, gives the last day of a week-long
 * repeat and random UUIDs, and parses schedule strings to epoch milliseconds in the default time
 * zone.
 */
package com.fenlevia.ecotron.app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

object EcotronUtil {

    /**
     * A new SimpleDateFormat per call, since one instance keeps state and can't be shared across
     * threads.
     */
    private fun format(pattern: String, date: Date = Date()): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(date)

    fun getTodayDate(): String = format("yyyy-MM-dd")

    fun getTodayDateUI(): String = format("dd-MM-yyyy")

    fun getTodayTimeStamp(): String = format("yyyy-MM-dd HH:mm:ss")

    /** The last day of an everyday repeat that starts today: today plus 6 days. */
    fun getEWDUI(): String {
        val c = Calendar.getInstance()
        // Adding to DAY_OF_MONTH carries over month ends: 28-01-2027 gives 03-02-2027.
        c.add(Calendar.DAY_OF_MONTH, 6)
        return format("dd-MM-yyyy", c.time)
    }

    fun getRandomUUID(): String = UUID.randomUUID().toString()

    /** "yyyy-MM-dd HH:mm", unpadded parts too, to epoch milliseconds; 0 when it can't be read. */
    fun convertDateToTimeStamp(date: String): Long = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(date)?.time ?: 0
    } catch (e: ParseException) {
        0
    }
}
