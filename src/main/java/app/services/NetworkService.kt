package app.services

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData

/**
 * Whether the device is online: starts from the current network and follows its changes.
 */
class NetworkService(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    val connectivity = MutableLiveData(connectivityManager.activeNetworkInfo?.isConnected == true)

    init {
        connectivityManager.registerDefaultNetworkCallback(ConnectivityCallback(this))
    }
}
