package com.welrovan.zgeg.launchers.timberman

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

class TimbermanLauncher : LauncherBase {

    /**
     * Set only in initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appManager: AppManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }

    override fun getConfig() = LauncherConfig(
        name = "Timberman",
        backgroundColor = Color(0xFF0B1014),
        isDark = true,
        immersive = true,
    )

    @Composable
    override fun LauncherUI() {
        // Read once and kept across recompositions; the list is not reread while this stays
        // composed.
        val apps = remember { appManager.userApps }
        // TimbermanGame is only reached with at least one app.
        if (apps.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No apps found", color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp)
            }
        } else {
            TimbermanGame(apps, appManager)
        }
    }
}
