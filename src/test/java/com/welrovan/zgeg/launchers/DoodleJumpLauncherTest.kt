package com.welrovan.zgeg.launchers

import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import com.welrovan.zgeg.TestApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// At xxhdpi a plain bounce (151 px) stays below the next platform (330 px up): the ball keeps
// bouncing on the first platform, which carries the first app, and the score counts its bounces.
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner::class)
class DoodleJumpLauncherTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun shake(sensors: SensorEvents): String? {
        sensors.shake()
        rule.mainClock.advanceTimeBy(32)
        sensors.atRest()
        return shadowOf(rule.activity).nextStartedActivity?.component?.packageName
    }

    @Test
    fun shakeAfterTwoBouncesOnAPlatformLaunchesItsAppAndATapBoosts() {
        TestApps.installAndLoad("Alpha", "Bravo")
        val sensors = SensorEvents(rule.activity)
        val launcher = DoodleJumpLauncher().apply { initialize(rule.activity) }
        var round by mutableIntStateOf(0)
        rule.mainClock.autoAdvance = false
        rule.setContent { key(round) { launcher.LauncherUI() } }
        // The first platform gets a random x: start a new game until it lies under the falling ball.
        // Its first bounce comes at about 0.2 s, the next ones 0.93 s apart.
        val bounced = (0 until 30).any { r ->
            round = r
            rule.mainClock.advanceTimeBy(500)
            rule.onAllNodesWithText("10").fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(bounced)
        SystemClock.sleep(1300) // past the 1.2 s launch debounce
        assertNull(shake(sensors))

        rule.mainClock.advanceTimeBy(900)
        rule.onNodeWithText("20").assertExists()
        assertEquals("test.app.alpha", shake(sensors))

        // A tap boosts the ball higher: no bounce where the plain jump would land (after 0.66 s).
        rule.onRoot().performTouchInput { click(center) }
        rule.mainClock.advanceTimeBy(800)
        rule.onNodeWithText("20").assertExists()
    }

    @Test
    fun aBallThatFallsOffItsPlatformStartsANewRun() {
        TestApps.installAndLoad("Alpha", "Bravo")
        val sensors = SensorEvents(rule.activity)
        val launcher = DoodleJumpLauncher().apply { initialize(rule.activity) }
        rule.mainClock.autoAdvance = false
        rule.setContent { launcher.LauncherUI() }
        // the first run starts over its first platform
        rule.mainClock.advanceTimeBy(1500)
        rule.onNodeWithText("20").assertExists()
        // tilted hard, the ball drifts off the platform: the next run starts at score 0
        sensors.tilt(9.8f)
        assertTrue((0 until 200).any {
            rule.mainClock.advanceTimeBy(100)
            rule.onAllNodesWithText("0").fetchSemanticsNodes().isNotEmpty()
        })
    }
}
