package com.welrovan.zgeg.launchers

import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.welrovan.zgeg.TestApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// scrollByTilt times its steps with System.currentTimeMillis: instrumented, that reads Robolectric's
// SystemClock, which only the test moves (SystemClock.sleep)
@Config(instrumentedPackages = ["com.welrovan.zgeg.launchers.TiltScrollKt"])
@RunWith(RobolectricTestRunner::class)
class TiltAndShakeLauncherTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun shakeLaunches(sensors: SensorEvents): String? {
        // past the launch debounce (1.2 s of SystemClock)
        SystemClock.sleep(1300)
        sensors.shake()
        rule.mainClock.advanceTimeBy(100)
        sensors.atRest()
        return shadowOf(rule.activity).nextStartedActivity?.component?.packageName
    }

    @Test
    fun heldTiltStepsThroughTheAppsAndAShakeLaunchesTheCentredOne() {
        TestApps.installAndLoad("Alpha", "Bravo") // Alpha, Bravo, Zgeg
        val sensors = SensorEvents(rule.activity)
        val launcher = TiltAndShakeLauncher().apply { initialize(rule.activity) }
        rule.mainClock.autoAdvance = false
        rule.setContent { launcher.LauncherUI() }
        rule.mainClock.advanceTimeBy(100)
        assertNull(shadowOf(rule.activity).nextStartedActivity)

        // a tilt to the right steps once (then every 400 ms at 4)
        SystemClock.sleep(500)
        sensors.tilt(4f)
        rule.mainClock.advanceTimeBy(1000)
        sensors.tilt(0f)
        rule.mainClock.advanceTimeBy(1000)
        assertEquals("test.app.bravo", shakeLaunches(sensors))
        rule.onNodeWithText("LAUNCHING", substring = true).assertExists()

        // held to the left it keeps stepping: Bravo -> Alpha -> (wrap) Zgeg
        sensors.tilt(-4f)
        repeat(2) {
            SystemClock.sleep(500)
            rule.mainClock.advanceTimeBy(100)
        }
        sensors.tilt(0f)
        rule.mainClock.advanceTimeBy(1000)
        assertEquals("com.welrovan.zgeg", shakeLaunches(sensors))
    }
}
