/*
 * Robolectric UI tests that drive SettingsScreen with real SettingsManager, LoggingManager and
 * WallpaperManager instances, built fresh before each test. Each test finds items by their visible
 * text, clicks them, then checks the outcome in one of three ways: Robolectric's record of started
 * activities, a newly built SettingsManager, or the wallpaper and logging managers the screen
 * shares. The image picker is answered by serving a generated PNG under a content URI and
 * delivering an OK result to the pending request, as the system picker would.
 */
package com.welrovan.zgeg.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrovan.zgeg.core.ColorMode
import com.welrovan.zgeg.core.LauncherFactory.LauncherType
import com.welrovan.zgeg.core.LoggingManager
import com.welrovan.zgeg.core.SettingsManager
import com.welrovan.zgeg.core.WallpaperManager
import com.welrovan.zgeg.core.WallpaperManager.Wallpaper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class SettingsScreenTest {
    /**
     * Provides the ComponentActivity that hosts the composition and serves as the Context for
     * every manager and shadow call below.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val activity get() = rule.activity
    private lateinit var settings: SettingsManager
    private lateinit var logging: LoggingManager
    private lateinit var wallpapers: WallpaperManager
    /**
     * Set only by the onBackPressed callback, so it shows whether the screen's Back button reached
     * its caller.
     */
    private var backPressed = false

    /** SettingsScreen with real managers, wired as MainActivity passes them. */
    @Before
    fun showSettings() {
        settings = SettingsManager(activity)
        logging = LoggingManager(activity)
        wallpapers = WallpaperManager(activity)
        rule.setContent {
            // Raising the tick from onWallpaperUpdated recomposes SettingsScreen with a new
            // wallpaperTick, so wallpaper labels update after a pick.
            var tick by remember { mutableStateOf(0) }
            SettingsScreen(
                settingsManager = settings,
                loggingManager = logging,
                wallpaperTick = tick,
                onBackPressed = { backPressed = true },
                onWallpaperUpdated = { tick++ },
                onExportLogs = { activity.startActivity(logging.exportLogs()) }
            )
        }
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shown(text: String) = rule.onNodeWithText(text).assertExists()
    /**
     * A new SettingsManager on the same activity, so asserts read the values it loads afresh
     * rather than the instance the screen holds.
     */
    private fun stored() = SettingsManager(activity)

    /** The colour buttons are the only clickable nodes without text, description or switch state. */
    private fun pickColor(index: Int) = rule.onAllNodes(hasClickAction() and SemanticsMatcher("unlabelled") { node ->
        listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.ToggleableState)
            .none { node.config.contains(it) }
    })[index].performClick()

    /** Answers the GetContent picker with a content URI of a PNG made here. */
    private fun answerImagePicker(name: String): Uri {
        // Takes the pending started-for-result request; a null return here would throw, so the
        // test fails unless the screen launched a picker.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val uri = Uri.parse("content://media/external/images/media/$name")
        // Makes the content resolver return these PNG bytes when the URI is opened, so the
        // managers can read the picked image.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        // Lets the result callback's state changes settle before the caller asserts on wallpapers
        // or labels.
        rule.waitForIdle()
        return uri
    }

    @Test
    fun backAppInfoAddressesAndLicenses() {
        shown("1.0")
        click("Developer")
        assertEquals("https://developer.example/", shadowOf(activity).nextStartedActivity.dataString)
        click("Report an issue")
        val report = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, report.action)
        assertEquals("https://issues.example/", report.dataString)
        click("Open source licenses")
        rule.onNodeWithText("Coil", substring = true).assertExists()
        click("Close")
        rule.onNodeWithContentDescription("Back").performClick()
        assertTrue(backPressed)
    }

    @Test
    fun perfMonitorAutoLaunchAndColorModeAreStored() {
        // The default is not assumed: the click must flip whatever value the manager started with.
        val perfBefore = settings.isPerfMonitorEnabled.value
        click("Performance Monitor")
        assertEquals(!perfBefore, stored().isPerfMonitorEnabled.value)
        click("Auto-launch default")
        assertTrue(stored().autoLaunchDefault.value)
        // The subtitle changes with the stored flag, so this shows the screen re-read it.
        shown("Enabled - Launch default on startup")
        click("Color Mode")
        click("Dark")
        assertEquals(ColorMode.DARK, stored().colorMode.value)
        shown("Dark")
    }

    @Test
    fun defaultLauncherNoneAndVisibility() {
        // Fresh managers start with no default launcher, which the row shows as this placeholder.
        shown("None selected")
        click("Set default launcher")
        click("Slot Machine")
        assertEquals(LauncherType.SLOT_MACHINE, stored().defaultLauncherType.value)
        shown("Slot Machine")
        click("Set default launcher")
        // Choosing this entry stores null rather than a launcher type, as the next assert checks.
        click("None (always show selection)")
        assertNull(stored().defaultLauncherType.value)
        shown("None selected")

        click("Launcher visibility")
        // The first switch in the visibility dialog belongs to XERBOXION; it starts on, and
        // turning it off adds the type to the hidden set.
        val xerboxionSwitch = rule.onAllNodes(isToggleable())[0]
        xerboxionSwitch.assertIsOn().performClick()
        xerboxionSwitch.assertIsOff()
        assertTrue(stored().hiddenLaunchers.value.contains(LauncherType.XERBOXION))
        assertTrue(stored().getVisibleLaunchers().none { it.type == LauncherType.XERBOXION })
    }

    @Test
    fun globalImageAndColor() {
        click("Set global image")
        val uri = answerImagePicker("1")
        assertEquals(Wallpaper.Image(uri), wallpapers.getGlobalWallpaper())
        // With no launcher given, the effective wallpaper falls back to the global one.
        assertEquals(Wallpaper.Image(uri), wallpapers.getEffectiveWallpaper(null, false))
        shown("Image wallpaper")
        click("Select global color")
        pickColor(8)
        // The label shows the stored ARGB int as six hex digits, without its alpha byte.
        assertEquals(Wallpaper.SolidColor(0xFF2196F3.toInt()), wallpapers.getGlobalWallpaper())
        shown("Global color: #2196F3")
    }

    @Test
    fun perLauncherImageColorAndAllowChanges() {
        // A global colour that differs from the launcher image, so the later
        // global-versus-effective comparison can tell them apart.
        wallpapers.setGlobalColor(0xFF000000.toInt())
        click("Per-launcher wallpaper")
        // The first "Image" button is on the XERBOXION row and the second "Color" button is on the
        // MINIMAL_RANDOM row, as the asserts below confirm.
        rule.onAllNodesWithText("Image")[0].performClick()
        val uri = answerImagePicker("2")
        assertEquals(Wallpaper.Image(uri), wallpapers.getEffectiveWallpaper(LauncherType.XERBOXION, false))
        shown("Custom image set")
        rule.onAllNodesWithText("Color")[1].performClick()
        pickColor(4)
        assertEquals(Wallpaper.SolidColor(0xFFFF5252.toInt()), wallpapers.getEffectiveWallpaper(LauncherType.MINIMAL_RANDOM, false))
        shown("Custom color: #FF5252")
        shown("Per-launcher wallpapers")

        // The switch is the allow_changes flag: off, the launcher shows the global wallpaper
        rule.onAllNodes(isToggleable())[0].assertIsOn().performClick()
        assertFalse(wallpapers.isLauncherChangesAllowed(LauncherType.XERBOXION))
        // With changes disallowed, the effective wallpaper is the black global colour even though
        // an image is stored for the launcher.
        assertEquals(wallpapers.getGlobalWallpaper(), wallpapers.getEffectiveWallpaper(LauncherType.XERBOXION, false))
        shown("Uses global wallpaper (Allow Changes OFF)")
        // the launcher's own image is kept for when changes are allowed again
        assertEquals(Wallpaper.Image(uri), wallpapers.getLauncherWallpaper(LauncherType.XERBOXION))
    }

    @Test
    fun loggingExportClearAndToggle() {
        // The count stands at two before the test logs anything.
        shown("Total logs: 2, Performance: 0")
        logging.logInfo("SettingsTest", "entry of this session")
        click("Export logs")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT; its EXTRA_TEXT holds entries as
        // "tag: message".
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("SettingsTest: entry of this session"))

        // The log file must exist after export, so its disappearance below shows that clearing
        // worked.
        val logFile = File(activity.filesDir, "launcher_logs.txt")
        assertTrue(logFile.exists())
        click("Clear logs")
        // The first click opens a confirmation; only this second click clears.
        click("Clear")
        val end = System.currentTimeMillis() + 5000
        // The file may still exist just after the confirm click, so the loop polls the real clock
        // for up to 5 s in 20 ms steps.
        while (logFile.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertFalse(logFile.exists())
        assertEquals(1, logging.totalLogEntries.value) // "All logs cleared"

        // Logging starts enabled, so this click turns it off.
        click("Enable logging")
        assertFalse(stored().isLoggingEnabled.value)
        logging.logInfo("SettingsTest", "while off")
        // A message logged while logging is off is not counted: the total stays at the one entry
        // left after clearing.
        assertEquals(1, logging.totalLogEntries.value)
    }
}
