/*
 * Shows a prompt and one button; each press asks AppManager for a random app and launches it, or,
 * when none comes back, sets a flag that shows a note under the button. initialize must run before
 * LauncherUI, because the button calls the AppManager it creates. The noApps flag is the only UI
 * state, and remember keeps it across recompositions.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

/**
 * One button that opens a random installed app. LauncherFactory also uses it for the placeholder
 * types, so nothing here depends on the launcher type.
 */
class MinimalRandomLauncher : LauncherBase {

    /**
     * Set only by initialize; a press before that throws UninitializedPropertyAccessException.
     */
    private lateinit var appManager: AppManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }

    /**
     * A getter, so each read builds a new LauncherConfig with a black background.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Minimal Random",
            backgroundColor = Color.Black
        )

    @Composable
    override fun LauncherUI() {
        // Starts false, so the note stays hidden until a press finds nothing; a later press that
        // finds an app sets it back to false and hides the note.
        var noApps by remember { mutableStateOf(false) }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(
                    "Let fate decide",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineMedium
                )
                // The app is picked when the button is pressed, not during composition, so each
                // press can land on a different app.
                Button(onClick = {
                    // getRandomApp is null when no apps are loaded.
                    val app = appManager.getRandomApp()
                    noApps = app == null
                    if (app != null) {
                        appManager.launchApp(app)
                    }
                }) {
                    Text("Open a random app")
                }
                // Appears only after a failed press and is dimmed to 70% alpha of the theme's
                // onBackground colour.
                if (noApps) {
                    Text(
                        "No apps found",
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
