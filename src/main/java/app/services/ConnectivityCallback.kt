/*
 * Relays network changes into the monitor's connectivity LiveData: true when a network becomes
 * available, false when one is lost.
 */
package app.services

import android.net.ConnectivityManager
import android.net.Network

class ConnectivityCallback(private val monitor: NetworkService) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        monitor.connectivity.postValue(true)
    }
    override fun onLost(network: Network) {
        monitor.connectivity.postValue(false)
    }
}
