package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.welrovan.zgeg.TestApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class SlotMachineLauncherTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun start() {
        val launcher = SlotMachineLauncher()
        launcher.initialize(rule.activity)
        rule.setContent { launcher.LauncherUI() }
        // the jackpot bounce never ends: time runs only when a test moves it
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(100)
    }

    private fun firstReel() = rule.onAllNodes(hasClickAction() and !hasText("SPIN") and !hasContentDescription("Jackpot Test"))[0]

    private fun spin() {
        rule.onNodeWithText("SPIN").performClick()
        rule.mainClock.advanceTimeBy(1000)
        // a reel that is still spinning opens nothing
        firstReel().performClick()
        assertNull(shadowOf(rule.activity).nextStartedActivity)
        rule.mainClock.advanceTimeBy(5000)
    }

    /** The SPIN button bounces (moves) only in jackpot mode. */
    private fun spinButtonBounces(): Boolean {
        val before = rule.onNodeWithText("SPIN").fetchSemanticsNode().boundsInRoot
        rule.mainClock.advanceTimeBy(400)
        return rule.onNodeWithText("SPIN").fetchSemanticsNode().boundsInRoot != before
    }

    @Test
    fun spinStopsEveryReelAndATapOpensTheAppOnTheCentreLine() {
        TestApps.installAndLoad("Alpha", "Bravo")
        start()
        spin()
        val reel = firstReel().fetchSemanticsNode().boundsInRoot
        val centred = rule.onAllNodes(hasContentDescription("", substring = true), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .filter { it.boundsInRoot.width > 0 && it.boundsInRoot.center.x in reel.left..reel.right }
            .minBy { abs(it.boundsInRoot.center.y - reel.center.y) }
            .config[SemanticsProperties.ContentDescription].first()
        // a jackpot's bouncing SPIN button may cover the reel, so the reel's own click is run
        firstReel().performSemanticsAction(SemanticsActions.OnClick)
        val expected = if (centred == "Zgeg") "com.welrovan.zgeg" else "test.app." + centred.lowercase()
        assertEquals(expected, shadowOf(rule.activity).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun threeEqualReelsMakeAJackpot() {
        // only the home app itself is installed: every reel stops on it
        TestApps.installAndLoad()
        start()
        assertFalse(spinButtonBounces())
        spin()
        assertTrue(spinButtonBounces())
    }

    @Test
    fun debugButtonForcesJackpotMode() {
        TestApps.installAndLoad("Alpha", "Bravo")
        start()
        rule.onNodeWithContentDescription("Jackpot Test").performClick()
        assertTrue(spinButtonBounces())
    }
}
