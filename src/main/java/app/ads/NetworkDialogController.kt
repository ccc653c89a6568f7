package app.ads

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.services.NetworkService
import com.ixvivo.memeinstants.R

/**
 * Shows a dialog while the device is offline, for as long as the activity lives.
 */
class NetworkDialogController(activity: AppCompatActivity, networkService: NetworkService) {
    private val dialog = AlertDialog.Builder(activity)
        .setMessage(R.string.no_internet_connection)
        .setCancelable(false)
        .create()

    init {
        networkService.connectivity.observe(activity) { connected ->
            if (connected) dialog.dismiss() else dialog.show()
        }
    }
}
