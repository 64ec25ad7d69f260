/*
 * Hooks the Timberman game into the LauncherBase contract. initialize must run before LauncherUI
 * reaches the game, because it creates the AppManager that TimbermanGame receives. LauncherUI
 * watches the AppRepository flows and starts loading when the repository is neither initialized
 * nor loading. It then shows either an empty-list message or the game.
 */
package com.welrovan.zgeg.launchers.timberman

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

class TimbermanLauncher : LauncherBase {

    /**
     * Reading this before initialize throws UninitializedPropertyAccessException, which would
     * happen if LauncherUI reached TimbermanGame first.
     */
    private lateinit var appManager: AppManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }

    /**
     * This is a getter, so each read builds a new LauncherConfig.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Timberman",
            backgroundColor = Color(0xFF0B1014),
            edgeToEdge = true,
        )

    @Composable
    override fun LauncherUI() {
        // Follows the repository, so the game appears once the apps have loaded.
        val apps by AppRepository.apps.collectAsState()
        val isLoading by AppRepository.isLoading.collectAsState()
        val isInitialized by AppRepository.isInitialized.collectAsState()
        val context = LocalContext.current
        // LaunchedEffect(Unit) makes the call once while this branch stays composed, not on every
        // recomposition.
        if (!isInitialized && !isLoading) {
            LaunchedEffect(Unit) {
                AppRepository.initialize(context.applicationContext)
            }
        }
        // isLoading is not checked here, so this message also shows while apps are still loading.
        if (apps.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No apps found", color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp)
            }
        } else {
            TimbermanGame(apps, appManager)
        }
    }
}
