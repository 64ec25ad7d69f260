package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrovan.zgeg.TestApps
import com.welrovan.zgeg.launchers.scientist.ScientistLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScientistLauncherTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun show(): ScientistLauncher {
        val launcher = ScientistLauncher().apply { initialize(rule.activity) }
        rule.mainClock.autoAdvance = false
        rule.setContent { launcher.LauncherUI() }
        rule.mainClock.advanceTimeBy(500)
        return launcher
    }

    private fun tap(name: String): String? {
        rule.onNodeWithText(name).performClick()
        return shadowOf(rule.activity).nextStartedActivity?.component?.packageName
    }

    @Test
    fun tiltTurnsTheCarouselAndOnlyTheCentredTubeLaunches() {
        TestApps.installAndLoad("Alpha", "Bravo") // tubes Alpha (centred), Bravo, Zgeg
        val sensors = SensorEvents(rule.activity)
        show()
        assertNull(tap("Bravo"))
        assertEquals("test.app.alpha", tap("Alpha"))

        // a short tilt to the right carries the next tube to the centre, where it snaps when flat
        sensors.tilt(6f)
        rule.mainClock.advanceTimeBy(48)
        sensors.tilt(0f)
        rule.mainClock.advanceTimeBy(3000)
        assertNull(tap("Alpha"))
        assertEquals("test.app.bravo", tap("Bravo"))
    }

    @Test
    fun theHeartbeatTraitPulsesTheIconAndAcidDoesNot() {
        // Rolls seeded by the package: "App 16" draws heartbeat (not acid), "App 12" acid (not heartbeat).
        TestApps.installAndLoad("App 16", "App 12")
        show()
        val widths = mapOf("App 16" to mutableListOf<Float>(), "App 12" to mutableListOf())
        repeat(60) {
            rule.mainClock.advanceTimeBy(16)
            widths.forEach { (name, list) ->
                list += rule.onNodeWithContentDescription(name, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.width
            }
        }
        val pulse = widths.mapValues { (_, list) -> list.max() / list.min() }
        assertTrue(pulse.toString(), pulse.getValue("App 16") > 1.1f && pulse.getValue("App 12") < 1.01f)
    }
}
