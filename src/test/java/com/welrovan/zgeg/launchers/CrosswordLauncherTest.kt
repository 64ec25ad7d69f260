/*
 * Robolectric Compose tests for CrosswordLauncher's letter screen and grid screen. The grid test
 * does not know the grid size or layout in advance. It measures them with drags and reads the
 * header, which it takes to be the selected letters. Each drag goes through drag(), which touches
 * the root below the 60 dp header, waits for idle, then reads the header through header().
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.TestApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrosswordLauncherTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Each test calls this once, because a compose test rule accepts setContent only once.
     */
    private fun start() {
        val launcher = CrosswordLauncher()
        launcher.initialize(rule.activity)
        rule.setContent { launcher.LauncherUI() }
    }

    /** The header: the only text on the grid screen. */
    private fun header() = rule.onNode(hasText("", substring = true)).fetchSemanticsNode()
        .config[SemanticsProperties.Text].joinToString { it.text }

    /** Drags over the grid (below the 60 dp header) between two points given as fractions of it. */
    private fun drag(x1: Float, y1: Float, x2: Float, y2: Float): String {
        rule.onRoot().performTouchInput {
            // The 60 dp header is converted to pixels with the touch scope's density, and the
            // fractions are then mapped onto the height that is left below it.
            val top = 60.dp.toPx()
            val h = height - top
            down(androidx.compose.ui.geometry.Offset(x1 * width, top + y1 * h))
            moveTo(androidx.compose.ui.geometry.Offset(x2 * width, top + y2 * h))
            up()
        }
        // Waiting for idle lets the selection recompose before the header is read.
        rule.waitForIdle()
        return header()
    }

    @Test
    fun gridPlacesInstalledNamesAndADragOverANameLaunchesIt() {
        TestApps.installAndLoad("Alphabet")
        start()
        rule.onNodeWithText("Start").performClick()
        rule.onNodeWithText("Drag to select letters").assertExists()
        // grid size from a drag along the first row and one down the first column
        val cols = drag(0.001f, 0.001f, 0.999f, 0.001f).length
        val rows = drag(0.001f, 0.001f, 0.001f, 0.999f).length
        // Any launch that the measuring drags caused is discarded, so the assertNull below looks
        // only at the partial drag.
        shadowOf(rule.activity).clearNextStartedActivities()

        // the longest name is centred on the middle row
        val row = rows / 2
        // 8 is the length of "ALPHABET". For example, with 12 columns the word starts at column 2
        // and fills columns 2 to 9, and cx(c) is the middle of column c as a fraction of the
        // width.
        val col = (cols - 8) / 2
        fun cx(c: Int) = (c + 0.5f) / cols
        val y = (row + 0.5f) / rows
        // A drag over part of the name selects "AL" and launches nothing.
        assertEquals("AL", drag(cx(col), y, cx(col + 1), y))
        assertNull(shadowOf(rule.activity).nextStartedActivity)
        // Dragging from the last letter back to the first still reads "ALPHABET" and launches the
        // app.
        assertEquals("ALPHABET", drag(cx(col + 7), y, cx(col), y))
        assertEquals("test.app.alphabet.Main", shadowOf(rule.activity).nextStartedActivity.component!!.className)

        // back returns to the letter screen
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // The back press must be sent on the UI thread; afterwards the range picker should be
        // showing again.
        rule.onNodeWithText("Select Letter Range").assertExists()
    }

    @Test
    fun letterScreenPicksAThemeAndTogglesTheHelper() {
        TestApps.installAndLoad("Alpha")
        start()
        rule.onNodeWithText("A - Z").assertExists()
        // Clicking the current theme, "Classic Dark", opens the choices; picking Neon then
        // replaces it as the only theme name shown.
        rule.onNodeWithText("Classic Dark").performClick()
        rule.onNodeWithText("Neon").performClick()
        rule.onNodeWithText("Neon").assertExists()
        rule.onNodeWithText("Classic Dark").assertDoesNotExist()
        // The helper button's label changes from ON to OFF.
        rule.onNodeWithText("First letter helper: ON").performClick()
        rule.onNodeWithText("First letter helper: OFF").assertExists()
    }
}
