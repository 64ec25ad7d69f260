/*
 * Renders AppIconUtils.AppIcon in a plain ComponentActivity. It checks where the label sits
 * relative to the icon for each TextPosition, how clicks and long clicks are handled, the
 * null-icon and unclickable cases, and the pixel sizes getAppIconBitmap returns. The position is
 * held in Compose state, so one composition is reused, and each change is followed by waitForIdle
 * before bounds are read.
 */
package com.welrovan.zgeg.core

import android.graphics.drawable.ColorDrawable
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.AppIconUtils.AppIconConfig
import com.welrovan.zgeg.core.AppIconUtils.IconQuality
import com.welrovan.zgeg.core.AppIconUtils.TextPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppIconUtilsTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = AppInfo("Alpha", "test.app.alpha", "test.app.alpha.Main", ColorDrawable(0xFFFF0000.toInt()))

    @Test
    fun drawsTheLabelInTheRequestedPositionAndRunsOnClick() {
        // Changing this state recomposes the icon with the new text position.
        var position by mutableStateOf(TextPosition.TOP)
        var clicks = 0
        var longClicks = 0
        rule.setContent {
            AppIconUtils.AppIcon(app, AppIconConfig(iconSize = 48.dp, textPosition = position, onClick = { clicks++ },
                onLongClick = { longClicks++ }))
        }
        // The unmerged tree keeps the label and the icon as separate nodes, so each has its own
        // bounds and the two can be compared.
        fun label() = rule.onNodeWithText("Alpha", useUnmergedTree = true).getBoundsInRoot()
        fun icon() = rule.onNodeWithContentDescription("Alpha", useUnmergedTree = true).getBoundsInRoot()

        assertTrue(label().bottom <= icon().top)
        position = TextPosition.RIGHT
        rule.waitForIdle()
        assertTrue(label().left >= icon().right)
        position = TextPosition.OVERLAY_CENTER
        rule.waitForIdle()
        // OVERLAY_CENTER puts the label strictly inside the icon's vertical span.
        assertTrue(label().top > icon().top && label().bottom < icon().bottom)

        rule.onNodeWithText("Alpha").performClick()
        assertEquals(1, clicks)
        assertEquals(0, longClicks)
        rule.onNodeWithText("Alpha").performTouchInput { longClick() }
        // The long press adds one long click and no extra click.
        assertEquals(1 to 1, clicks to longClicks)

        position = TextPosition.NONE
        rule.waitForIdle()
        rule.onNodeWithText("Alpha", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun nullIconLeavesTheLabelAndAnUnclickableConfigTakesNoTaps() {
        rule.setContent {
            // onClick throws, so any tap that reached it would fail the test.
            AppIconUtils.AppIcon(app.copy(icon = null), AppIconConfig(clickable = false, onClick = { error("tapped") }))
        }
        // A null icon leaves no node with the app name as its content description.
        rule.onNodeWithContentDescription("Alpha").assertDoesNotExist()
        rule.onNodeWithText("Alpha").assertHasNoClickAction()
    }

    @Test
    fun iconBitmapIsSizedByQualityAndNullForAMissingPackage() {
        val activity = rule.activity
        shadowOf(activity.packageManager).setApplicationIcon("test.app.alpha", app.icon)
        // The shadow returns the ColorDrawable as Alpha's icon. A request for 192 with HIGH comes
        // back 288 wide, 1.5 times the request in this configuration.
        assertEquals(288, AppIconUtils.getAppIconBitmap("test.app.alpha", activity, 192, IconQuality.HIGH)!!.width)
        // ADAPTIVE doubles the density-scaled size and caps it at 512 px
        assertEquals(512, AppIconUtils.getAppIconBitmap("test.app.alpha", activity, 300, IconQuality.ADAPTIVE)!!.height)
        // Called with only the package and the context, an unknown package gives null.
        assertNull(AppIconUtils.getAppIconBitmap("test.app.not_installed", activity))
    }
}
