/*
 * Gives the schedule screen the Machine it was opened for and sends schedules to the backend.
 * getSelectedMac reads the Machine that the SavedStateHandle holds under SELECTED_MACHINE and
 * throws when none is there. scheduleOnOff builds the URL and JSON body on the calling thread,
 * then posts them from a new thread; the caller gets no result, as failures are only logged.
 */
package com.fenlevia.ecotron.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.fenlevia.ecotron.app.R
import com.fenlevia.ecotron.app.db.entity.Machine
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class DeviceDashboardViewModel(application: Application, private val state: SavedStateHandle) :
    AndroidViewModel(application) {

    companion object {
        /** The extra under which the dashboard hands the selected Machine to the screen it starts. */
        const val SELECTED_MACHINE = "selected_machine"
    }

    fun getSelectedMac(): Machine = state[SELECTED_MACHINE]!!

    /**
     * POSTs the schedule to the backend, which commands the machine. It runs on its own thread, not
     * in viewModelScope, because the screen finishes at once and the request must outlive it.
     */
    fun scheduleOnOff(mac: String, startTs: String, endTs: String, weekParam: Boolean) {
        // The resource is joined directly to "schedule", so it must end with a slash; a malformed
        // URL throws here, on the caller's thread.
        val url = URL(getApplication<Application>().getString(R.string.base_url) + "schedule")
        val body = JSONObject().put("mac", mac).put("startTs", startTs).put("endTs", endTs)
            .put("weekParam", weekParam).toString()
        thread {
            try {
                // Opening and writing happen on this thread, as network calls on the main thread
                // throw NetworkOnMainThreadException.
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
                // Any status outside 2xx is logged and otherwise ignored.
                if (connection.responseCode !in 200..299)
                    Log.d("DASH_SC_ERROR", "HTTP ${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                Log.d("DASH_SC_ERROR", e.message.toString())
            }
        }
    }
}
