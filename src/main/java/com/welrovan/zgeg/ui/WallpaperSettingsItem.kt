/*
 * Renders the wallpaper block of a settings screen: a summary of the global wallpaper, buttons to
 * pick an image, set a color or clear it, and an entry for per-launcher customization. Data comes
 * from wallpaperManager, but both derived values are cached by remember keyed on wallpaperTick, so
 * they only refresh when the caller passes a new tick. Clear is the only action that changes
 * wallpaper here. The other buttons set shared MutableState values, which the enclosing screen
 * reads to route the picked image or open dialogs.
 */
package com.welrovan.zgeg.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.LauncherInfo
import com.welrovan.zgeg.core.WallpaperManager

internal class WallpaperSettingsItem(
    private val wallpaperTick: Int,
    private val wallpaperManager: WallpaperManager,
    private val availableLaunchers: List<LauncherInfo>,
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val onWallpaperUpdated: () -> Unit,
    private val pendingImageForLauncher: MutableState<LauncherFactory.LauncherType?>,
    private val showGlobalColorPicker: MutableState<Boolean>,
    private val showPerLauncherWallpaperDialog: MutableState<Boolean>
) {

    @Composable
    fun invoke() {
        // Keyed on wallpaperTick so the manager is not queried on every recomposition. The result
        // stays stale until the tick changes.
        val globalWallpaper = remember(wallpaperTick) {
            wallpaperManager.getGlobalWallpaper()
        }

        // The else branch covers a null result and any other Wallpaper subtype.
        val globalSummary = when (globalWallpaper) {
            is WallpaperManager.Wallpaper.Image -> "Global: Image"
            is WallpaperManager.Wallpaper.SolidColor -> "Global: Color"
            else -> "Global: None"
        }

        // Counts only launchers in availableLaunchers. For example, with 5 listed and 2 using
        // custom wallpapers, the subtitle reads "2 launchers with custom wallpapers".
        val customizedCount = remember(wallpaperTick) {
            availableLaunchers.count { wallpaperManager.isLauncherUseCustom(it.type) }
        }

        SettingsSection(
            title = "Wallpaper",
            icon = Icons.Default.Build,
            content = {
                SettingsInfoItem("Global Wallpaper", globalSummary)

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Button(
                        onClick = {
                            // A null target means the picked image becomes the global wallpaper
                            pendingImageForLauncher.value = null
                            imagePicker.launch("image/*")
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Choose Image")
                    }

                    // Only raises the flag. The color picker itself is shown by whoever observes
                    // showGlobalColorPicker.
                    OutlinedButton(
                        onClick = { showGlobalColorPicker.value = true },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Set Color")
                    }

                    // Clears immediately with no confirmation, then notifies the caller so the
                    // cached summary and count can be recomputed.
                    TextButton(
                        onClick = {
                            wallpaperManager.clearGlobalWallpaper()
                            onWallpaperUpdated()
                        }
                    ) {
                        Text("Clear")
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                SettingsClickableItem(
                    title = "Per-launcher Customization",
                    subtitle = "$customizedCount launchers with custom wallpapers",
                    onClick = { showPerLauncherWallpaperDialog.value = true }
                )
            }
        )
    }
}
