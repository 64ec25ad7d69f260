/*
 * Checks the app list that AppManager reads from the loaded AppRepository, and how launchApp
 * starts apps, with each intent caught by the activity's shadow.
 */
package com.welrovan.zgeg.core

import androidx.activity.ComponentActivity
import com.welrovan.zgeg.TestApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun loadsUserAppsSortedAndSkipsSystemAppsOutsideTheWhitelist() {
        // This app is installed as a system app before the load, so the load sees it and must
        // leave it out.
        TestApps.install("Hidden Service", system = true)
        TestApps.installAndLoad("zebra", "Alpha", "Mango")
        val manager = AppManager(activity)

        // the home app itself is launchable too
        assertEquals(listOf("Alpha", "Mango", "zebra", "Zgeg"), manager.getUserApps().map { it.name })
        assertEquals("test.app.alpha.Main", manager.getUserApps()[0].className)
        assertTrue(manager.getRandomApp() in manager.getUserApps())
        assertTrue(manager.isInitialized.value)
    }

    @Test
    fun launchAppStartsTheExactActivityInANewTask() {
        TestApps.installAndLoad("Alpha")
        val manager = AppManager(activity)

        assertTrue(manager.launchApp(manager.getUserApps().first()))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("test.app.alpha.Main", intent.component!!.className)
        assertTrue(intent.flags and android.content.Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun launchAppFallsBackToThePackageLaunchIntent() {
        TestApps.installAndLoad("Alpha")
        val manager = AppManager(activity)
        // checkActivities(true) makes starting an unregistered activity throw, so the .Old
        // component really fails.
        shadowOf(activity.application).checkActivities(true)
        // a stale activity name fails to start: the package's launch intent is used instead
        assertTrue(manager.launchApp(AppInfo("Alpha", "test.app.alpha", "test.app.alpha.Old", null)))
        assertEquals("test.app.alpha.Main", shadowOf(activity).nextStartedActivity.component!!.className)
        // The package-name overload returns false for a package with no launch intent.
        assertFalse(manager.launchApp("test.app.not_installed"))
    }
}
