/*
 * Draws the launcher configuration settings section when the object is invoked inside composition,
 * as a default-launcher row, an auto-launch switch and a visibility row. The two clickable rows
 * only set MutableState flags that request dialogs. The switch reads autoLaunchDefault but writes
 * through settingsManager, so its checked state follows whatever updates that MutableState.
 */
package com.welrovan.zgeg.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.SettingsManager
import com.welrovan.zgeg.ui.components.CustomSwitch

class LauncherConfigContent(
    private val settingsManager: SettingsManager,
    private val defaultLauncherType: MutableState<LauncherFactory.LauncherType?>,
    private val showDefaultLauncherDialog: MutableState<Boolean>,
    private val autoLaunchDefault: MutableState<Boolean>,
    private val hiddenLaunchers: MutableState<Set<LauncherFactory.LauncherType>>,
    private val showLauncherVisibilityDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        SettingsSection("Launcher Configuration", Icons.Default.Home) {
            // The enum name has underscores turned into spaces, is lowercased, then gets its first
            // letter capitalised, so ABC_DEF shows as "Abc def". A null type shows "None
            // selected".
            SettingsClickableItem(
                title = "Default Launcher",
                subtitle = defaultLauncherType.value?.name?.replace("_", " ")?.lowercase()
                    ?.replaceFirstChar { it.uppercase() } ?: "None selected",
                onClick = { showDefaultLauncherDialog.value = true }
            )
            CustomSwitch(
                title = "Auto-launch Default",
                subtitle = "Automatically launch default launcher on app start",
                checked = autoLaunchDefault.value,
                onCheckedChange = { settingsManager.setAutoLaunchDefault(it) }
            )
            // Visible count is available launchers minus hidden ones, so 5 available with 2 hidden
            // reads "3 of 5 launchers visible".
            SettingsClickableItem(
                title = "Launcher Visibility",
                subtitle = "${LauncherFactory.getAvailableLaunchers().size - hiddenLaunchers.value.size} of ${LauncherFactory.getAvailableLaunchers().size} launchers visible",
                onClick = { showLauncherVisibilityDialog.value = true }
            )
        }
    }
}
