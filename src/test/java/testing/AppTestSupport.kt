/*
 * Base class for the Robolectric tests. Before each test it starts a new local HTTP server and
 * points AppSettings' content, countries and analytics URLs and the premium ad image URL at it,
 * and after each test it closes that server. Its helpers start activities and let their work
 * settle, read analytics events back from the log and collect the shown texts of a view tree.
 */
package testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.settings.AppSettings
import di.AppComponent
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

/**
 * Starts the stand-in server, points the app's settings at it, and waits for the app's work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestSupport {
    lateinit var server: StubServer
    /**
     * Looked up from the application context on every access, so each test sees the component of
     * its own application.
     */
    val component: AppComponent get() = AppComponent.from(ApplicationProvider.getApplicationContext())

    @Before
    fun startServer() {
        server = StubServer().start()
        val base = server.baseUrl
        // The server port changes with each test, so these static settings are set again before
        // every test.
        AppSettings.api = AppSettings.Api("$base/content", "$base/countries", "$base/analytics")
        AppSettings.premiumAdImageUrl = "$base/files/red.png"
    }

    @After
    fun stopServer() = server.close()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    /** Runs the main looper while background work finishes, until the condition holds. */
    fun settle(condition: () -> Boolean = { false }): Boolean {
        // Runs at most 100 rounds of idling plus a 20 ms sleep, which is about 2 s, and returns
        // false if the condition never held.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            // The sleep gives background threads time to finish and post their results before the
            // next idle.
            Thread.sleep(20)
        }
        return false
    }

    fun events(name: String): List<String> =
        ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("$name ") }

    /** The texts of the shown TextViews under a view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped, so blank TextViews add nothing to the list.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
