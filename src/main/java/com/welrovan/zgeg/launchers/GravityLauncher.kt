/*
 * Shows installed apps as icons that drop in from above the screen, spin as they fall, and launch
 * when tapped. The app list and loading flags come from AppRepository. When neither flag is set,
 * the screen starts initialization, and it shows a loading or empty message until apps exist. Once
 * apps are present, one coroutine adds a random app each second and a second one moves and turns
 * every icon each frame. The spawn loop, the animation loop and taps all replace the same
 * remembered list. initialize must run before LauncherUI, because activity and appManager are
 * lateinit.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.AppIconStyles
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import kotlinx.coroutines.delay
import kotlin.random.Random

class GravityLauncher : LauncherBase {
    private lateinit var activity: ComponentActivity
    private lateinit var appManager: AppManager
    
    /**
     * Call this before LauncherUI; reading activity or appManager first throws
     * UninitializedPropertyAccessException.
     */
    override fun initialize(activity: ComponentActivity) {
        this.activity = activity
        this.appManager = AppManager(activity)
    }
    
    /**
     * The getter builds a new LauncherConfig on every read.
     */
    override val config: LauncherConfig get() = LauncherConfig(
        name = "Gravity Launcher",
        backgroundColor = Color.Black
    )
    
    @Composable
    override fun LauncherUI() {
        val apps by AppRepository.apps.collectAsState()
        val isLoading by AppRepository.isLoading.collectAsState()
        val isInitialized by AppRepository.isInitialized.collectAsState()
        
        when {
            // Initialization is requested only when the repository is neither initialized nor
            // loading, and the loading message shows meanwhile.
            !isInitialized && !isLoading -> {
                // Ensure repository is initialized
                LaunchedEffect(Unit) {
                    AppRepository.initialize(activity.applicationContext)
                }
                LoadingMessage()
            }
            isLoading -> LoadingMessage()
            apps.isEmpty() -> EmptyAppsMessage()
            else -> {
                val configuration = LocalConfiguration.current
                val density = LocalDensity.current
                // Screen sizes are converted from dp to pixels so they compare directly with the
                // pixel x and y of each item, e.g. 800dp at density 2 gives 1600px.
                val screenHeight = with(density) { configuration.screenHeightDp.dp.toPx() }
                val screenWidth = with(density) { configuration.screenWidthDp.dp.toPx() }
                val appSizePx = with(density) { APP_SIZE.toPx() }
                
                // The list survives recomposition through remember but is lost when this branch
                // leaves composition, for example when loading restarts.
                var fallingApps by remember { mutableStateOf<List<FallingApp>>(emptyList()) }
                
                // Spawn new apps at intervals
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so this loop starts once and runs until the branch leaves
                    // composition.
                    while (true) {
                        delay(SPAWN_DELAY_MS)
                        // Once 8 items are on screen, ticks pass without spawning until one falls
                        // off or is tapped.
                        if (fallingApps.size < MAX_FALLING_APPS) {
                            val randomApp = apps.random()
                            // x falls in [0, screenWidth - appSizePx/2), e.g. width 1080 and icon
                            // 176px give x below 992. y starts 1.5 icon heights above the top, so
                            // the icon appears from off screen.
                            fallingApps = fallingApps + FallingApp(
                                app = randomApp,
                                x = Random.nextFloat() * (screenWidth - appSizePx / 2),
                                y = -appSizePx * 1.5f,
                                rotation = Random.nextFloat() * 360f,
                                rotationSpeed = (MIN_ROTATION_SPEED + Random.nextFloat() * (MAX_ROTATION_SPEED - MIN_ROTATION_SPEED)),
                                id = System.currentTimeMillis()
                            )
                        }
                    }
                }
                
                // Animate falling apps
                LaunchedEffect(fallingApps.size) {
                    // Keyed on the list size, so this loop is cancelled and restarted on every
                    // spawn, fall-off or tap.
                    while (true) {
                        delay(ANIMATION_FPS_DELAY)
                        // Each ~33ms tick moves items 12px down, about 360px per second. From y =
                        // -264 to past 1600 + 176 takes (1776 + 264) / 12 = 170 ticks, about 5.6
                        // seconds.
                        fallingApps = fallingApps.mapNotNull { fallingApp ->
                            val newY = fallingApp.y + FALL_SPEED
                            val newRotation = fallingApp.rotation + fallingApp.rotationSpeed
                            
                            // An item is removed only once its top edge is a full icon height
                            // below the screen bottom, so it has fully left view.
                            if (newY > screenHeight + appSizePx) {
                                null // Remove apps that have fallen off screen
                            } else {
                                fallingApp.copy(y = newY, rotation = newRotation)
                            }
                        }
                    }
                }
                
                // Render the UI
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Items are drawn in list order, so the most recently spawned icon is drawn on
                    // top.
                    fallingApps.forEach { fallingApp ->
                        FallingAppItem(fallingApp) {
                            // Launch the app when clicked
                            appManager.launchApp(fallingApp.app)
                            // Remove from falling apps
                            fallingApps = fallingApps.filter { it.id != fallingApp.id }
                        }
                    }
                }
            }
        }
    }
    
    @Composable
    private fun FallingAppItem(fallingApp: FallingApp, onAppClick: () -> Unit) {
        val density = LocalDensity.current
        // The pixel positions are turned back into dp because offset takes dp.
        val xDp = with(density) { fallingApp.x.toDp() }
        val yDp = with(density) { fallingApp.y.toDp() }
        
        // With no keys, the config is built once for each item and kept.
        val modernConfig = remember {
            AppIconStyles.ModernLauncher.copy(
                iconSize = APP_SIZE,
                textPosition = AppIconUtils.TextPosition.NONE,
                backgroundColor = Color.Transparent
            )
        }
        
        Box(
            modifier = Modifier
                .offset(
                    x = xDp,
                    y = yDp
                )
                .rotate(fallingApp.rotation)
                .clickable { onAppClick() },
            contentAlignment = Alignment.TopStart
        ) {
            AppIconUtils.AppIcon(
                app = fallingApp.app,
                config = modernConfig
            )
        }
    }
    
    @Composable
    private fun LoadingMessage() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                CircularProgressIndicator(
                    color = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Chargement des apps...",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyLarge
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
                text = "Aucune application trouv\u00e9e",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall
            )
        }
    }
    
    companion object {
        /**
         * This size also drives spawn placement and the fall-off limit through its pixel value.
         */
        private val APP_SIZE = 64.dp
        private const val MAX_FALLING_APPS = 8
        /**
         * This is in pixels per frame, not dp, so the on-screen speed changes with density.
         */
        private const val FALL_SPEED = 12f
        private const val MIN_ROTATION_SPEED = -4f
        private const val MAX_ROTATION_SPEED = 4f
        private const val SPAWN_DELAY_MS = 1000L
        /**
         * 1000 / 33 gives about 30 frames per second.
         */
        private const val ANIMATION_FPS_DELAY = 33L // ~30 FPS
    }

    /**
     * copy in the animation loop keeps id and rotationSpeed and changes only y and rotation.
     */
    data class FallingApp(
        val app: AppInfo,
        val x: Float,
        val y: Float,
        val rotation: Float,
        val rotationSpeed: Float,
        val id: Long
    )
}
