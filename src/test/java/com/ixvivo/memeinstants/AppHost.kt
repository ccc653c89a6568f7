package com.ixvivo.memeinstants

import android.graphics.Bitmap
import android.graphics.Canvas
import com.ixvivo.memeinstants.activities.MainActivity
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.AppTestSupport

/**
 * The start command: runs the app in its host as a user starts it, prints the texts of the main
 * screen and writes a picture of it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class AppHost : AppTestSupport() {
    @Test
    fun start() {
        val activity = start(MainActivity::class.java)
        settle { "Airhorn" in texts(activity.window.decorView) }
        settle()
        val screen = activity.window.decorView
        println(texts(screen).joinToString("\n"))
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
