/*
 * Changes the colour mode, the wallpaper colour and one launcher's visibility on the settings
 * screen, returns with back, and reads pixels and nodes of the selection screen to see each
 * change. Screenshots come from PixelCopy on the activity window. brightness reduces a pixel to
 * one number, so the light and dark schemes can be told apart by thresholds.
 */
package com.welrovan.zgeg

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welrovan.zgeg.core.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** What is set on the settings screen shows on the selection screen, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class SettingsEffectsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun screenshot(activity: MainActivity): Bitmap {
        rule.waitForIdle()
        // A 360 by 640 px bitmap matches the w360dp-h640dp configuration at mdpi, where one dp is
        // one pixel.
        val bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        // Idling the main looper runs the posted copy before the bitmap is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return bitmap
    }

    private fun settingsItem(title: String) {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        rule.onNodeWithText(title).performClick()
    }

    /**
     * Takes the mean of the three channels, from 0 to 255: white gives 255 and black gives 0.
     */
    private fun brightness(pixel: Int) = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3

    @Test
    fun colorModeWallpaperColorAndHiddenLauncherShowOnReturn() {
        // The perf overlay stays off so it cannot cover the sampled pixel.
        SettingsManager(ApplicationProvider.getApplicationContext()).setPerfMonitorEnabled(false)
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // a card without banner, in the light scheme
        val cardX = 30; val cardY = 200
        // A value above 150 means the card is drawn in the light scheme.
        assertTrue(brightness(screenshot(activity).getPixel(cardX, cardY)) > 150)

        rule.onNodeWithText("Settings").performClick()
        settingsItem("Color Mode")
        rule.onNodeWithText("Dark").performClick()
        settingsItem("Select global color")
        // the colour buttons are the only clickable nodes without text, description or switch state
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("unlabelled") { node ->
            listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.ToggleableState)
                .none { node.config.contains(it) }
        })[8].performClick() // blue
        settingsItem("Launcher visibility")
        rule.onAllNodes(isToggleable())[0].performClick() // Xerboxion
        rule.onNodeWithText("Close").performClick()
        // Close is tapped, then back returns from settings to the selection screen.
        activity.onBackPressed()
        rule.waitForIdle()

        val screen = screenshot(activity)
        // x = 2 sits at the left edge, where no card covers the wallpaper, halfway down the 640 px
        // window.
        assertEquals(0xFF2196F3.toInt(), screen.getPixel(2, 320)) // the wallpaper at the edge
        // A value below 100 means the same card spot is now drawn in the dark scheme.
        assertTrue(brightness(screen.getPixel(cardX, cardY)) < 100) // the card in the dark scheme
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Change wallpaper"))
        rule.onNodeWithText("Timberman").assertExists()
        // Xerboxion, switched off in Launcher visibility, is missing, while Timberman still shows.
        rule.onNodeWithText("Xerboxion").assertDoesNotExist()
    }
}
