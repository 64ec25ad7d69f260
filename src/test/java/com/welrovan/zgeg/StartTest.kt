/*
 * Launches MainActivity with four sample apps, waits for the All Apps Scrollable card, and saves
 * the first screen as a PNG. capture copies the window's pixels into a bitmap the size of the
 * decor view, and save writes it to a path relative to the working directory.
 */
package com.welrovan.zgeg

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): MainActivity under Robolectric with a few sample apps installed; the first
 * screen is saved as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun startShowsTheLauncherSelection() {
        TestApps.installAndLoad("Camera", "Clock", "Maps", "Music")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.onNodeWithText("All Apps Scrollable").assertExists()
            scenario.onActivity { save(capture(it)) }
        }
    }

    // Compose's captureToImage() times out under Robolectric: the window is copied with PixelCopy.
    private fun capture(activity: Activity): Bitmap {
        val view = activity.window.decorView
        // At w360dp-h640dp-xhdpi there are two pixels per dp, so the decor view, and with it the
        // bitmap, is 720 by 1280.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // -1 is not a PixelCopy result, so the assertion fails if the callback never ran.
        var result = -1
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, result)
        return bitmap
    }

    private fun save(bitmap: Bitmap) = File("target/screenshots/start.png").apply {
        parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
