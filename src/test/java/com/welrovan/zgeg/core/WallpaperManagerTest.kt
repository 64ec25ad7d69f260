/*
 * Checks how WallpaperManager picks the wallpaper to show and how it holds read grants for image
 * URIs. A launcher's own wallpaper wins while that launcher allows changes; otherwise the global
 * one is used. Passing true as the second argument gives None. A URI's persisted grant stays while
 * the global setting or any launcher still refers to it, and is dropped once the last reference is
 * cleared.
 */
package com.welrovan.zgeg.core

import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.welrovan.zgeg.core.LauncherFactory.LauncherType
import com.welrovan.zgeg.core.WallpaperManager.Wallpaper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WallpaperManagerTest {
    @Test
    fun effectiveWallpaperIsTheLaunchersOwnElseTheGlobalOne() {
        val wallpapers = WallpaperManager(ApplicationProvider.getApplicationContext<Context>())
        val slot = LauncherType.SLOT_MACHINE
        // With nothing set yet, the result is None.
        assertEquals(Wallpaper.None, wallpapers.getEffectiveWallpaper(slot, false))

        // Only the URI value is compared, so no real image needs to exist behind it.
        val uri = Uri.parse("content://media/external/images/1")
        wallpapers.setGlobalImage(uri)
        // The launcher's own colour wins over the global image for SLOT_MACHINE only. CROSSWORD,
        // which has no wallpaper of its own, and a null launcher both fall back to the global
        // image.
        wallpapers.setLauncherColor(slot, Color.BLUE)
        assertEquals(Wallpaper.SolidColor(Color.BLUE), wallpapers.getEffectiveWallpaper(slot, false))
        assertEquals(Wallpaper.Image(uri), wallpapers.getEffectiveWallpaper(LauncherType.CROSSWORD, false))
        assertEquals(Wallpaper.Image(uri), wallpapers.getEffectiveWallpaper(null, false))
        // the launcher's override shows none at all
        assertEquals(Wallpaper.None, wallpapers.getEffectiveWallpaper(slot, true))

        // changes denied, or the launcher's own cleared: the global one
        wallpapers.setLauncherAllowChanges(slot, false)
        // With changes denied, SLOT_MACHINE's blue is ignored and the global image shows instead.
        assertEquals(Wallpaper.Image(uri), wallpapers.getEffectiveWallpaper(slot, false))
        wallpapers.setLauncherAllowChanges(slot, true)
        wallpapers.clearLauncherWallpaper(slot)
        wallpapers.setGlobalColor(Color.RED)
        // A fresh manager must see the cleared launcher wallpaper and the global colour, which
        // replaced the global image, so both are read back from storage.
        assertEquals(Wallpaper.SolidColor(Color.RED), WallpaperManager(ApplicationProvider.getApplicationContext())
            .getEffectiveWallpaper(slot, false))
    }

    @Test
    fun anImageKeptByALauncherKeepsItsReadGrantWhenTheGlobalOneChanges() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val wallpapers = WallpaperManager(context)
        val uri = Uri.parse("content://media/external/images/2")
        wallpapers.setGlobalImage(uri)
        wallpapers.setLauncherImage(LauncherType.CROSSWORD, uri)
        wallpapers.clearGlobalWallpaper()
        // The global setting is cleared, but CROSSWORD still uses the same URI, so its grant
        // remains and is the only one.
        assertEquals(listOf(uri), context.contentResolver.persistedUriPermissions.map { it.uri })
        wallpapers.clearLauncherWallpaper(LauncherType.CROSSWORD)
        // Clearing the last user of the URI releases its grant, so no persisted permissions
        // remain.
        assertEquals(emptyList<Uri>(), context.contentResolver.persistedUriPermissions.map { it.uri })
    }
}
