package com.welrovan.zgeg.launchers.timberman

import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import com.welrovan.zgeg.TestApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimbermanLauncherTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    // the apps in the repository's order: the 7 logs carry them bottom first, cycling
    private val order = listOf("test.app.alpha", "test.app.bravo", "test.app.charlie", "com.welrovan.zgeg")

    @Before
    fun start() {
        TestApps.installAndLoad("Alpha", "Bravo", "Charlie")
        val launcher = TimbermanLauncher()
        launcher.initialize(rule.activity)
        rule.setContent { launcher.LauncherUI() }
    }

    // The stump and the 7 logs stack in 8 equal bands; the bottom log is the 7th band, centred.
    private fun tap(xFraction: Float, bandsFromBottom: Float) = rule.onRoot().performTouchInput {
        click(Offset(width * xFraction, height - height / 8f * bandsFromBottom))
    }

    private fun tapBottomLog() = tap(0.5f, 1.5f)
    private fun chopLeft() = tap(0.05f, 4f)
    private fun launched() = shadowOf(rule.activity).nextStartedActivity?.component?.packageName

    @Test
    fun tapOnTheBottomLogLaunchesItsApp() {
        tapBottomLog()
        assertEquals("test.app.alpha", launched())
    }

    @Test
    fun aChopBringsTheNextAppToTheBottom() {
        chopLeft()
        assertNull(launched())
        tapBottomLog()
        assertEquals("test.app.bravo", launched())
    }

    @Test
    fun aBranchOnThePlayersSideEndsTheGameAndTheNextTapRestarts() {
        var chops = 0
        while (true) {
            chopLeft()
            chops++
            tapBottomLog()
            // in a game over the tap restarts the game instead of launching
            val pkg = launched() ?: break
            assertEquals(order[chops % order.size], pkg)
            assertTrue("no branch on the left in $chops logs", chops < 150)
        }
        // the two bottom logs of a new tree are bare
        assertTrue(chops >= 2)
        tapBottomLog()
        assertEquals("test.app.alpha", launched())
        chopLeft()
        tapBottomLog()
        assertEquals("test.app.bravo", launched())
    }
}
