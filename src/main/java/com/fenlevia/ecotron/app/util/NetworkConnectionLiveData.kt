/*
 * Publishes whether a network is connected, only while it has active observers: onActive sets the
 * current state at once and registers for default-network changes, and onInactive unregisters.
 */
package com.fenlevia.ecotron.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/** True while the device has a connected network; follows changes while observed. */
class NetworkConnectionLiveData(context: Context) : LiveData<Boolean>() {

    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        // These callbacks run off the main thread, so postValue is used instead of setting value.
        override fun onAvailable(network: Network) = postValue(true)

        override fun onLost(network: Network) = postValue(false)
    }

    override fun onActive() {
        value = cm.activeNetworkInfo?.isConnected == true
        cm.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() = cm.unregisterNetworkCallback(callback)
}
