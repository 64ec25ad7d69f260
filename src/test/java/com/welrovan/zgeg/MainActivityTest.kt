/*
 * Drives MainActivity end to end under Robolectric with the Compose test rule. Each test installs
 * two sample apps, launches the activity, then taps, presses back, sends keys or long-presses, and
 * checks either the screen or the intent the activity started. The selection grid is reached
 * through card, which scrolls the grid before each lookup, and a launcher is left with a long
 * press near the bottom of the screen. Settings written through SettingsManager before launch
 * decide what the activity shows, and AppRepository's shared state is reset by reflection for the
 * auto-launch case.
 */
package com.welrovan.zgeg

import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollTo
import com.welrovan.zgeg.core.LauncherFactory.LauncherType
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.SettingsManager
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.compose.ui.test.swipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var activity: MainActivity
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Settings are written here before launch, and the tests expect MainActivity to read them when
     * it starts.
     */
    private val settings = SettingsManager(ApplicationProvider.getApplicationContext())

    @Before
    fun start() {
        // Every test starts with Alpha and Bravo installed and loaded into the shared app list.
        TestApps.installAndLoad("Alpha", "Bravo")
        // the perf overlay (on in a debug build) would cover the cards the tests tap
        settings.setPerfMonitorEnabled(false)
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
    }

    /** Scrolls the selection grid to the text and returns its node. */
    private fun card(text: String): SemanticsNodeInteraction {
        // Only the grid has a scroll-to-node action, so the first scrollable node found is the
        // grid. Scrolling first brings cards below the fold into view before they are looked up.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return rule.onNodeWithText(text)
    }

    private fun open(name: String) {
        card(name).performClick()
        rule.waitForIdle()
    }

    private fun longPressLauncherScreen() {
        // The long press lands at the horizontal centre, 95% of the way down the root: on a root
        // 640 px tall that is y = 608.
        rule.onRoot().performTouchInput { longClick(Offset(width / 2f, height * 0.95f)) }
        rule.waitForIdle()
    }

    @Test
    fun aCardOpensItsLauncherAndALongPressReturns() {
        launch()
        rule.onNodeWithText("App Icon Test").assertExists()
        open("All Apps Scrollable")
        rule.onNodeWithText("Bravo").performClick()
        // nextStartedActivity pops the intent the activity started, which shows that the tap on
        // Bravo launched its Main component.
        assertEquals("test.app.bravo.Main", shadowOf(activity).nextStartedActivity.component!!.className)
        longPressLauncherScreen()
        rule.onNodeWithText("All Apps Scrollable").assertExists()
        // With Bravo gone and the selection card back, the long press has left the launcher.
        rule.onNodeWithText("Bravo").assertDoesNotExist()
    }

    @Test
    fun backLeavesTheLauncherThenFinishesTheActivity() {
        launch()
        open("Crossword Launcher")
        rule.onNodeWithText("Start").performClick()
        rule.waitForIdle()
        // the grid's BackHandler takes the first back: the letter screen again
        activity.onBackPressed()
        rule.waitForIdle()
        rule.onNodeWithText("Start").assertExists()
        activity.onBackPressed()
        rule.waitForIdle()
        rule.onNodeWithText("Start").assertDoesNotExist()
        // The second back closes the launcher without finishing the activity; only the third back
        // finishes it.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun volumeKeysReachTheVolumeSlider() {
        launch()
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)
        // With no launcher open, the volume key is not consumed and onKeyDown returns false; once
        // the Volume Slider launcher is open, it takes the key and returns true.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down))
        open("Volume Slider")
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down))
        rule.waitForIdle()
        // After one volume-down step, a tap at the centre is expected to start Bravo.
        rule.onRoot().performTouchInput { click(center) }
        assertEquals("test.app.bravo.Main", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStarOfAnExpandedCardAddsItToFavorites() {
        launch()
        rule.onNodeWithText("Favorites").assertDoesNotExist()
        rule.onAllNodesWithContentDescription("Expand")[0].performClick()
        rule.onNodeWithContentDescription("Add to favorites").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Favorites").assertExists()
        // Two nodes for the card mean it now shows under Favorites as well as in its usual place.
        assertEquals(2, rule.onAllNodesWithText("All Apps Scrollable").fetchSemanticsNodes().size)
        // the arrow again collapses the card: no star any more
        rule.onAllNodesWithContentDescription("Collapse")[0].performScrollTo().performClick()
        rule.onNodeWithContentDescription("Remove from favorites").assertDoesNotExist()
    }

    @Test
    fun sortChipsGroupByCategoryAndCountUsage() {
        launch()
        open("Minimal Random")
        longPressLauncherScreen()
        card("Most used").performClick()
        rule.waitForIdle()
        // the opened launcher leads the usage order, ahead of Xerboxion (first in list order)
        assertTrue(position("Minimal Random") < position("Xerboxion"))
        card("Category").performClick()
        card("Games").assertExists()
        card("Showcase").assertExists()
    }

    /** Reading order in the grid: row first, then column. */
    private fun position(text: String) = card(text).fetchSemanticsNode().boundsInRoot.let { it.top * 10_000 + it.left }

    @Test
    fun autoLaunchStartsTheDefaultLauncherWithTheInstalledApps() {
        settings.setDefaultLauncherType(LauncherType.ALL_APPS_SCROLLABLE)
        settings.setAutoLaunchDefault(true)
        // a fresh start: the apps are not loaded yet when the launcher is created
        for (field in listOf("_isInitialized", "_apps")) {
            val flow = AppRepository::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)
            @Suppress("UNCHECKED_CAST")
            (flow as MutableStateFlow<Any>).value = if (field == "_apps") emptyList<Any>() else false
        }
        launch()
        rule.waitUntil(5000) { rule.onAllNodesWithText("Alpha").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Bravo").assertExists()
    }

    @Test
    fun thePerfOverlayShowsItsFiguresAndCanBeDragged() {
        settings.setPerfMonitorEnabled(true)
        launch()
        val perf = rule.onNodeWithText("FPS", substring = true)
        listOf("Jank", "Frame", "Heap", "RAM", "CPU", "Up").forEach { rule.onNodeWithText(it, substring = true).assertExists() }
        val before = perf.fetchSemanticsNode().boundsInRoot
        // The drag moves the overlay 100 px left and 100 px down, which the bounds check then
        // confirms.
        rule.onNodeWithText("PERF", substring = true).performTouchInput { swipe(center, center + Offset(-100f, 100f)) }
        val after = perf.fetchSemanticsNode().boundsInRoot
        assertTrue(after.left < before.left && after.top > before.top)
    }

    @Test
    fun destroyLogsAndFlushes() {
        launch()
        // Closing the scenario destroys the activity. The entry may reach the file after that, so
        // the loop polls every 20 ms for up to five seconds.
        scenario.close()
        val log = java.io.File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "launcher_logs.txt")
        val end = System.currentTimeMillis() + 5000
        while (!(log.exists() && log.readText().contains("App destroyed")) && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(log.readText().contains("App started"))
        assertTrue(log.readText().contains("App destroyed"))
    }
}
