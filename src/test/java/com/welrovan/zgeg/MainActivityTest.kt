package com.welrovan.zgeg

import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import com.welrovan.zgeg.core.LauncherFactory.LauncherType
import com.welrovan.zgeg.core.SettingsManager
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
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun installApps() {
        TestApps.installAndLoad("Alpha", "Bravo")
    }

    /** Scrolls the selection grid to the text and returns its node. */
    private fun card(text: String): SemanticsNodeInteraction {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return rule.onNodeWithText(text)
    }

    private fun open(name: String) {
        card(name).performClick()
        rule.waitForIdle()
    }

    private fun longPressLauncherScreen() {
        rule.onRoot().performTouchInput { longClick(Offset(width / 2f, height * 0.95f)) }
        rule.waitForIdle()
    }

    @Test
    fun aCardOpensItsLauncherAndALongPressReturns() {
        rule.onNodeWithText("Minimal Random").assertExists()
        open("All Apps Scrollable")
        rule.onNodeWithText("Bravo").performClick()
        assertEquals("test.app.bravo.Main", shadowOf(rule.activity).nextStartedActivity.component!!.className)
        longPressLauncherScreen()
        rule.onNodeWithText("All Apps Scrollable").assertExists()
        rule.onNodeWithText("Bravo").assertDoesNotExist()
    }

    @Test
    fun backLeavesTheLauncherThenFinishesTheActivity() {
        open("Crossword Launcher")
        rule.onNodeWithText("Start").performClick()
        rule.waitForIdle()
        // the grid's BackHandler takes the first back: the letter screen again
        rule.activity.onBackPressed()
        rule.waitForIdle()
        rule.onNodeWithText("Start").assertExists()
        rule.activity.onBackPressed()
        rule.waitForIdle()
        rule.onNodeWithText("Start").assertDoesNotExist()
        assertFalse(rule.activity.isFinishing)
        rule.activity.onBackPressed()
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun volumeKeysReachTheVolumeSlider() {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)
        assertFalse(rule.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down))
        open("Volume Slider")
        assertTrue(rule.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down))
        rule.waitForIdle()
        rule.onRoot().performTouchInput { click(center) }
        assertEquals("test.app.bravo.Main", shadowOf(rule.activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStarOfAnExpandedCardAddsItToFavorites() {
        rule.onNodeWithText("Favorites").assertDoesNotExist()
        rule.onAllNodesWithContentDescription("Expand")[0].performClick()
        rule.onNodeWithContentDescription("Add to favorites").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Favorites").assertExists()
        assertEquals(2, rule.onAllNodesWithText("All Apps Scrollable").fetchSemanticsNodes().size)
        // the arrow again collapses the card: no star any more
        rule.onAllNodesWithContentDescription("Collapse")[0].performClick()
        rule.onNodeWithContentDescription("Remove from favorites").assertDoesNotExist()
    }

    @Test
    fun sortChipsGroupByCategoryAndCountUsage() {
        open("Minimal Random")
        longPressLauncherScreen()
        card("Most used").performClick()
        rule.waitForIdle()
        // the opened launcher leads the usage order
        val names = rule.onAllNodesWithText("Let fate decide.").fetchSemanticsNodes()
        assertEquals(1, names.size)
        card("Category").performClick()
        card("Games").assertExists()
        card("Showcase").assertExists()
    }
}
