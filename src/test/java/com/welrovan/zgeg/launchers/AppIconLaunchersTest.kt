/*
 * Compose UI tests, run under Robolectric, for two launchers that show app icons: the plain icon
 * list and the styles showcase. Each test installs fake apps through TestApps, initializes the
 * launcher on the UI thread with the activity, then sets its LauncherUI as the content. A tap on
 * an app label is checked through the activity's shadow, by the class name of the next activity
 * that was started.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.welrovan.zgeg.TestApps
import com.welrovan.zgeg.core.AppIconStyles
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppIconLaunchersTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * nextStartedActivity takes the oldest launch not yet checked, so successive calls each check
     * a separate tap. If nothing was started, the call fails the test.
     */
    private fun assertLaunched(className: String) =
        assertEquals(className, shadowOf(rule.activity).nextStartedActivity.component!!.className)

    @Test
    fun testLauncherListsTheInstalledAppsAndATapOpensOne() {
        TestApps.installAndLoad("Alpha", "Bravo")
        val launcher = AppIconTestLauncher()
        // The launcher is initialized before setContent, so its UI finds the installed apps from
        // the first composition.
        rule.runOnUiThread { launcher.initialize(rule.activity) }
        rule.setContent { launcher.LauncherUI() }

        rule.onNodeWithText("16dp Icons").assertExists()
        // A label can appear in more than one node, so the test takes the first match rather than
        // requiring a single one.
        rule.onAllNodesWithText("Bravo").onFirst().assertExists()
        rule.onAllNodesWithText("Alpha").onFirst().performClick()
        assertLaunched("test.app.alpha.Main")

        // the error cases (an app without icon, a package that is not installed) still draw their labels
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Missing package"))
        rule.onNodeWithText("Not Installed").assertExists()
    }

    @Test
    fun showcaseShowsAllStylesFiltersByChipAndSamplesOpenTheirApp() {
        TestApps.installAndLoad("Alpha", "Bravo")
        val launcher = AppIconStylesShowcaseLauncher()
        rule.runOnUiThread { launcher.initialize(rule.activity) }
        rule.setContent { launcher.LauncherUI() }

        // The expected header text is built from the real number of styles, so adding a style does
        // not break the test.
        val count = AppIconStyles.getAllStyles().size
        rule.onNodeWithText("Explore $count unique icon styles with enhanced visual effects").assertExists()
        rule.onNodeWithText("Quick Access - Enhanced Extensions").assertExists()
        rule.onAllNodesWithText("Alpha").onFirst().performClick()
        assertLaunched("test.app.alpha.Main")

        // The "Modern & Clean" chip filters the showcase: the Quick Access section goes away, only
        // samples in that category stay, and those samples still launch their app.
        rule.onAllNodesWithText("Modern & Clean").onFirst().performClick()
        rule.onNodeWithText("Quick Access - Enhanced Extensions").assertDoesNotExist()
        rule.onNodeWithText("Modern Launcher").assertExists()
        rule.onNodeWithText("Neon Gaming").assertDoesNotExist()
        rule.onAllNodesWithText("Alpha").onFirst().performClick()
        assertLaunched("test.app.alpha.Main")
        // "All Styles" clears the filter and brings back the Quick Access section.
        rule.onNodeWithText("All Styles").performClick()
        rule.onNodeWithText("Quick Access - Enhanced Extensions").assertExists()
    }
}
