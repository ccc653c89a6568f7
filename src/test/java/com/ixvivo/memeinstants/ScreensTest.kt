/*
 * Checks the secondary screens and components. SoundboardActivity is tested with and without its
 * title extra, and AddMemeActivity's menu button must open without closing the screen.
 * NotificationReceiver must inject its helper once and post a notification. SelectorView's popup
 * menus must list the items and pass the chosen key to the listener.
 */
package com.ixvivo.memeinstants

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.services.ContentInitialiser
import app.ui.main.MainFragment
import com.ixvivo.memeinstants.activities.AddMemeActivity
import com.ixvivo.memeinstants.activities.MainActivity
import com.ixvivo.memeinstants.activities.SoundboardActivity
import com.ixvivo.memeinstants.receivers.NotificationReceiver
import com.ixvivo.memeinstants.views.SelectorView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import testing.AppTestSupport

class ScreensTest : AppTestSupport() {
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /** The soundboard screen shows its title and tab, goes back on up, keeps one fragment on recreation. */
    @Test
    fun soundboardScreen() {
        // Runs ContentInitialiser on the component's ContentService so the content is loaded
        // before the screen starts.
        runBlocking { ContentInitialiser(component.contentService).run() }
        val intent = Intent(ctx, SoundboardActivity::class.java).putExtra("soundboardId", "classic")
        val controller = Robolectric.buildActivity(SoundboardActivity::class.java, intent.putExtra("soundboardTitle", "Classics")).setup()
        assertTrue(settle { "Applause" in texts(controller.get().window.decorView) })
        val shown = texts(controller.get().window.decorView)
        // Only the classic board's sounds may appear, and Airhorn belongs to another tab.
        assertTrue("Classics" in shown && "Sad Trombone" in shown && "Airhorn" !in shown)
        controller.recreate()
        settle()
        // After recreation exactly one MainFragment exists, with no second one added on top of the
        // restored one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().size)
        shadowOf(controller.get()).clickMenuItem(android.R.id.home)
        assertTrue(controller.get().isFinishing)
        // Without the title extra, the action bar falls back to the str_soundboard string.
        val untitled = start(SoundboardActivity::class.java, intent.apply { removeExtra("soundboardTitle") })
        assertEquals(ctx.getString(R.string.str_soundboard), untitled.supportActionBar!!.title)
    }

    /** The add-meme screen shows its layout; its three-point button opens the options menu without a crash. */
    @Test
    fun addMemeScreen() {
        val activity = start(AddMemeActivity::class.java)
        assertTrue(ctx.getString(R.string.add_meme) in texts(activity.window.decorView))
        activity.findViewById<View>(R.id.three_point_menu_button).performClick()
        assertFalse(activity.isFinishing)
    }

    /** The broadcast injects the helper once and posts a notification that opens the main screen. */
    @Test
    fun notificationReceiver() {
        val receiver = NotificationReceiver()
        receiver.onReceive(ctx, Intent(ctx, NotificationReceiver::class.java))
        val helper = receiver.helper
        receiver.onReceive(ctx, Intent(ctx, NotificationReceiver::class.java))
        // The second onReceive must keep the helper injected by the first, so injection happens
        // only once.
        assertSame(helper, receiver.helper)
        val manager = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        assertTrue(settle { manager.allNotifications.isNotEmpty() })
        // savedIntent is the Intent wrapped by the notification's PendingIntent.
        val opened = shadowOf(manager.allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }

    /** A click on the label or button opens the items; choosing one shows it and hands its key on. */
    @Test
    fun selectorView() {
        val view = SelectorView(ctx, null)
        view.label.performClick()
        // With no items set, a click opens no popup.
        assertNull(ShadowPopupMenu.getLatestPopupMenu())
        val picked = mutableListOf<String>()
        view.items = mapOf("a" to "Apple", "b" to "Banana")
        view.listener = { picked += it }
        val popups = listOf(view.label, view.findViewById<View>(R.id.item_selector_button)).map {
            it.performClick()
            ShadowPopupMenu.getLatestPopupMenu()
        }
        // Each click builds its own popup, so the two menus are distinct.
        assertEquals(2, popups.toSet().size)
        for (popup in popups) {
            assertEquals(listOf("Apple", "Banana"), (0 until popup.menu.size()).map { "${popup.menu.getItem(it).title}" })
        }
        val menu = popups[1].menu
        // Picks item 1 of the second popup. SelectorMenuItemListener finds key b by matching the
        // item id against each key's hash code.
        shadowOf(popups[1]).onMenuItemClickListener.onMenuItemClick(menu.getItem(1))
        assertEquals("Banana", view.label.text.toString())
        assertEquals(listOf("b"), picked)
    }
}
