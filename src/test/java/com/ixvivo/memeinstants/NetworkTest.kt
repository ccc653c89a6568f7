/*
 * Checks the offline dialog and ad suppression against the shadow ConnectivityManager. offline()
 * returns the texts of the latest dialog only while it is showing, and an empty list otherwise, so
 * a dismissed dialog reads the same as no dialog. dialogFollowsNetwork drives the app's registered
 * callbacks by hand, while startsOffline starts with no active network.
 */
package com.ixvivo.memeinstants

import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import app.services.ConnectivityCallback
import com.ixvivo.memeinstants.activities.MainActivity
import com.ixvivo.memeinstants.activities.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppTestSupport

class NetworkTest : AppTestSupport() {
    private val cm get() = ApplicationProvider.getApplicationContext<android.app.Application>()
        .getSystemService(ConnectivityManager::class.java)

    private fun offline() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { texts(it.window!!.decorView) }.orEmpty()

    /** The offline dialog follows the network through ConnectivityCallback; ads are suppressed while down. */
    @Test
    fun dialogFollowsNetwork() {
        val a = start(SearchActivity::class.java)
        val net = cm.activeNetwork!!
        assertEquals(listOf<String>(), offline())
        for (up in listOf(false, true)) {
            // Calls every registered ConnectivityCallback directly, first onLost and then
            // onAvailable, with the same network object. The dialog should appear and then go
            // away, and adsSuppressed should follow.
            shadowOf(cm).networkCallbacks.filterIsInstance<ConnectivityCallback>()
                .forEach { if (up) it.onAvailable(net) else it.onLost(net) }
            settle()
            assertEquals(if (up) listOf() else listOf("No internet connection"), offline())
            assertEquals(!up, a.adManager.connectionState.adsSuppressed.value)
        }
    }

    /** Started with the network down, the main screen shows the offline dialog and suppresses ads. */
    @Test
    fun startsOffline() {
        // No active network info, so MainActivity must detect the offline state during its own
        // start.
        shadowOf(cm).setActiveNetworkInfo(null)
        val a = start(MainActivity::class.java)
        assertEquals(listOf("No internet connection"), offline())
        assertEquals(true, a.adManager.connectionState.adsSuppressed.value)
    }
}
