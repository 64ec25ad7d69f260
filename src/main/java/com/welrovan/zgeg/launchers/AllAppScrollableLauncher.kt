/*
 * Loads the user apps through AppManager once, lays them out in an adaptive grid, and launches
 * whichever icon is tapped. initialize must run before LauncherUI, because it creates the
 * AppManager that both the list lookup and every tap use. An empty list replaces the grid with a
 * centred message.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

/**
 * Scrollable grid of all user apps, in AppManager's order (sorted by name); a tap opens the app.
 */
class AllAppScrollableLauncher : LauncherBase {

    /**
     * Set only by initialize; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var appManager: AppManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }

    /**
     * A getter, so each read builds a new LauncherConfig.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "All Apps Scrollable",
            backgroundColor = Color.Black
        )

    @Composable
    override fun LauncherUI() {
        // remember keeps the list across recompositions, so installs or removals show up only
        // after this UI leaves and re-enters composition.
        val apps = remember { appManager.getUserApps() }

        // The early return skips the grid entirely, so it is never composed with no items.
        if (apps.isEmpty()) {
            EmptyAppsMessage()
            return
        }

        // Adaptive(88.dp) fits as many columns of at least 88 dp as the width allows; on a 360 dp
        // screen, 328 dp remain after padding, and (328 + 8) / (88 + 8) = 3.5 gives three columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(88.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each cell's click lambda captures its own app, so a tap launches exactly that entry.
            items(apps) { app ->
                AppIconUtils.AppIcon(
                    app,
                    AppIconUtils.AppIconConfig(
                        onClick = { appManager.launchApp(app) }
                    )
                )
            }
        }
    }

    @Composable
    private fun EmptyAppsMessage() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "No Apps Found",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium
            )
        }
    }
}
