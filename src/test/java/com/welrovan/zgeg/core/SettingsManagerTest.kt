/*
 * Tests SettingsManager under Robolectric with the application context: hiding a launcher, sorting
 * by name and by usage, grouping by category, and reading everything back in a second manager. The
 * test is a single chain. Each step relies on the hidden flag, usage counts and default type set
 * by the steps before it, so the calls must stay in this order.
 */
package com.welrovan.zgeg.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrovan.zgeg.core.LauncherFactory.LauncherType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {
    /**
     * Both managers in the test use this one context, so the second manager reads the same
     * "launcher_settings" preferences that the first one wrote.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun sortedLaunchersByNameAndByUsageLeaveHiddenOnesOutAndAreKept() {
        val settings = SettingsManager(context)
        settings.setLauncherHidden(LauncherType.LASSO, true)
        val byName = settings.getSortedLaunchers().map { it.name }
        assertEquals(byName.sorted(), byName)
        // 14 is the number of launchers expected to remain visible once Lasso is hidden; adding or
        // removing a launcher type changes it.
        assertEquals(14, byName.size)
        assertFalse("Lasso" in byName)

        settings.setLauncherSortMode(LauncherSortMode.USAGE_COUNT)
        // MEMORY gets two uses and CROSSWORD one, so they should lead in that order. LASSO's use
        // is counted, but it stays hidden and must not show up among the first three, which leaves
        // XERBOXION as the first launcher with no uses.
        repeat(2) { settings.incrementLauncherUsageCount(LauncherType.MEMORY) }
        settings.incrementLauncherUsageCount(LauncherType.CROSSWORD)
        settings.incrementLauncherUsageCount(LauncherType.LASSO)
        // untouched ones keep the factory's order
        assertEquals(listOf(LauncherType.MEMORY, LauncherType.CROSSWORD, LauncherType.XERBOXION),
            settings.getSortedLaunchers().take(3).map { it.type })

        // grouping puts a launcher under each of its categories
        val groups = settings.getLaunchersGroupedByCategory()
        // DOODLE_JUMP is expected under both GAMES and SENSORS, so one launcher can appear in more
        // than one group.
        assertTrue(groups.getValue(LauncherCategory.GAMES).any { it.type == LauncherType.DOODLE_JUMP })
        assertTrue(groups.getValue(LauncherCategory.SENSORS).any { it.type == LauncherType.DOODLE_JUMP })
        assertFalse(groups.values.flatten().any { it.type == LauncherType.LASSO })

        // a new manager reads everything back from "launcher_settings"
        settings.setDefaultLauncherType(LauncherType.SLOT_MACHINE)
        val again = SettingsManager(context)
        // Both the order and the contents of the sorted list must match after reloading, which
        // includes the usage counts and the hidden Lasso.
        assertEquals(settings.getSortedLaunchers(), again.getSortedLaunchers())
        assertEquals(LauncherType.SLOT_MACHINE, again.defaultLauncherType.value)
        assertTrue(context.getSharedPreferences("launcher_settings", Context.MODE_PRIVATE).contains("launcher_usage_count"))
    }
}
