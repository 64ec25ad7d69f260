/*
 * Runs createLauncher over every LauncherType in declaration order and compares the classes it
 * builds. It then checks that getAvailableLaunchers lists every type except four placeholders. The
 * placeholder types build MinimalRandomLauncher, the same class one real type uses, so that class
 * appears five times in the expected list.
 */
package com.welrovan.zgeg.core

import com.welrovan.zgeg.core.LauncherFactory.LauncherType
import com.welrovan.zgeg.launchers.AllAppScrollableLauncher
import com.welrovan.zgeg.launchers.AppIconStylesShowcaseLauncher
import com.welrovan.zgeg.launchers.AppIconTestLauncher
import com.welrovan.zgeg.launchers.CrosswordLauncher
import com.welrovan.zgeg.launchers.DoodleJumpLauncher
import com.welrovan.zgeg.launchers.GravityLauncher
import com.welrovan.zgeg.launchers.MemoryLauncher
import com.welrovan.zgeg.launchers.MinimalRandomLauncher
import com.welrovan.zgeg.launchers.SlotMachineLauncher
import com.welrovan.zgeg.launchers.TiltAndShakeLauncher
import com.welrovan.zgeg.launchers.VolumeSliderLauncher
import com.welrovan.zgeg.launchers.XerboxionLauncher
import com.welrovan.zgeg.launchers.lasso.LassoLauncher
import com.welrovan.zgeg.launchers.scientist.ScientistLauncher
import com.welrovan.zgeg.launchers.timberman.TimbermanLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherFactoryTest {
    @Test
    fun createLauncherGivesEachTypesClassAndTheListHasTheFifteenRealOnes() {
        val placeholder = MinimalRandomLauncher::class
        // in LauncherType's order; the four placeholder types get MinimalRandomLauncher
        val expected = listOf(
            XerboxionLauncher::class, MinimalRandomLauncher::class, AllAppScrollableLauncher::class,
            TiltAndShakeLauncher::class, VolumeSliderLauncher::class, placeholder, placeholder, placeholder, placeholder,
            SlotMachineLauncher::class, AppIconTestLauncher::class, AppIconStylesShowcaseLauncher::class,
            DoodleJumpLauncher::class, GravityLauncher::class, CrosswordLauncher::class, TimbermanLauncher::class,
            MemoryLauncher::class, LassoLauncher::class, ScientistLauncher::class
        )
        // Lists compare by order and length, so this also fixes LauncherType at 19 entries in this
        // order.
        assertEquals(expected, LauncherType.entries.map { LauncherFactory.createLauncher(it)::class })

        val infos = LauncherFactory.getAvailableLaunchers()
        // Nineteen entries minus the four placeholders leaves fifteen. Sorting by ordinal ignores
        // the order getAvailableLaunchers returns, but a duplicate or missing type still fails.
        assertEquals(LauncherType.entries - setOf(LauncherType.VOICE_CONTROLLED, LauncherType.GAME_LAUNCHER,
            LauncherType.BUBBLE_LAUNCHER, LauncherType.PHYSICS_LAUNCHER), infos.map { it.type }.sortedBy { it.ordinal })
    }
}
