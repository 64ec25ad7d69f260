package com.welrovan.zgeg

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.metrics.performance.JankStats
import coil.compose.AsyncImage
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.LoggingManager
import com.welrovan.zgeg.core.PerfMonitor
import com.welrovan.zgeg.core.SettingsManager
import com.welrovan.zgeg.core.WallpaperManager
import com.welrovan.zgeg.ui.SettingsScreen
import com.welrovan.zgeg.ui.components.LauncherSelectionScreen
import com.welrovan.zgeg.ui.theme.ZgegTheme
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    
    /**
     * Only one screen is composed at a time. The activity starts on LAUNCHER_SELECTION unless
     * auto-launch moves it to LAUNCHER.
     */
    private enum class Screen {
        LAUNCHER_SELECTION,
        SETTINGS,
        LAUNCHER
    }

    private var jankStats: JankStats? = null

    /**
     * Backed by Compose state, so assigning these three properties switches the visible screen and
     * wallpaper. currentLauncher and currentLauncherType are always set or cleared together.
     */
    private var currentLauncher: LauncherBase? by mutableStateOf(null)
    private var currentScreen by mutableStateOf(Screen.LAUNCHER_SELECTION)
    private var currentLauncherType: LauncherFactory.LauncherType? by mutableStateOf(null)
    private lateinit var wallpaperManager: WallpaperManager
    private lateinit var settingsManager: SettingsManager
    private lateinit var loggingManager: LoggingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        wallpaperManager = WallpaperManager(this)
        settingsManager = SettingsManager(this)
        loggingManager = LoggingManager(this)

        loggingManager.logInfo("MainActivity", "App started")

        if (BuildConfig.DEBUG) {
            GlobalScope.launch {
                AppRepository.initialize(this@MainActivity)
            }
            PerfMonitor.start(window, this)
            
            // The listener reads currentLauncher at callback time, so jank entries carry the
            // launcher active when the frame was dropped.
            jankStats = JankStats.createAndTrack(window) { frameData ->
                if (frameData.isJank) {
                    // Converts nanoseconds to milliseconds, e.g. 20_500_000 ns becomes "20.50".
                    Log.d("JankStats", "Jank frame ${frameData.frameStartNanos} duration=${"%.2f".format(frameData.frameDurationUiNanos/1_000_000.0)}ms states=${frameData.states}")
                    loggingManager.logPerformance(
                        fps = PerfMonitor.fps.value,
                        jankPercent = PerfMonitor.jankPercent16.value,
                        frameTimeMs = frameData.frameDurationUiNanos / 1_000_000f,
                        launcherName = currentLauncher?.config?.name,
                        event = "jank_frame"
                    )
                }
            }
        }
        
        val defaultLauncherType = settingsManager.getDefaultLauncherType()
        val autoLaunchDefault = settingsManager.getAutoLaunchDefault()
        
        // Runs before setContent, so when auto-launch applies the first frame already shows the
        // launcher instead of the selection screen.
        if (autoLaunchDefault.value && defaultLauncherType.value != null) {
            val launcher = LauncherFactory.createLauncher(defaultLauncherType.value!!)
            // The launcher is initialized before it is stored, so composition never sees an
            // uninitialized instance.
            launcher.initialize(this)
            currentLauncher = launcher
            currentScreen = Screen.LAUNCHER
            currentLauncherType = defaultLauncherType.value
            loggingManager.logLauncherEvent(defaultLauncherType.value!!.name, "auto_launched")
        }

        setContent {
            ZgegTheme(colorMode = settingsManager.getColorMode().value) {
                Box(Modifier.fillMaxSize()) {
                    // Read the tick so a wallpaper change recomposes the background
                    wallpaperUpdateTick
                    val effectiveWallpaper = wallpaperManager.getEffectiveWallpaper(
                        launcherType = currentLauncherType,
                        overrideForCurrentLauncher = currentLauncher?.config?.overrideWallpaper ?: false
                    )
                    // Drawn first inside the Box so the wallpaper sits behind whichever screen is
                    // composed next.
                    when (effectiveWallpaper) {
                        is WallpaperManager.Wallpaper.Image -> {
                            AsyncImage(
                                model = effectiveWallpaper.uri,
                                contentDescription = "Background Wallpaper",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                        is WallpaperManager.Wallpaper.SolidColor -> {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color(effectiveWallpaper.colorInt))
                            )
                        }
                        is WallpaperManager.Wallpaper.None -> {
                            // no background drawn
                        }
                    }
                    
                    when (currentScreen) {
                        Screen.LAUNCHER_SELECTION -> {
                            LauncherSelectionScreen(
                                settingsManager = settingsManager,
                                onLauncherSelected = { launcherType ->
                                    val launcher = LauncherFactory.createLauncher(launcherType)
                                    launcher.initialize(this@MainActivity)
                                    currentLauncher = launcher
                                    currentScreen = Screen.LAUNCHER
                                    currentLauncherType = launcherType
                                    loggingManager.logLauncherEvent(launcherType.name, "selected")
                                },
                                onShowSettings = {
                                    currentScreen = Screen.SETTINGS
                                },
                                onChangeDefaultLauncher = {
                                    currentScreen = Screen.SETTINGS
                                }
                            )
                        }
                        Screen.SETTINGS -> {
                            SettingsScreen(
                                settingsManager = settingsManager,
                                loggingManager = loggingManager,
                                refreshTrigger = wallpaperUpdateTick,
                                onBack = {
                                    currentScreen = Screen.LAUNCHER_SELECTION
                                },
                                onWallpaperSelected = {
                                    wallpaperUpdateTick++
                                },
                                onExportLogs = {
                                    val shareIntent = loggingManager.exportLogs()
                                    startActivity(shareIntent)
                                }
                            )
                        }
                        Screen.LAUNCHER -> {
                            // If the state is LAUNCHER but no launcher is held, nothing is drawn
                            // over the wallpaper.
                            currentLauncher?.let { launcher ->
                                LauncherWrapper(
                                    launcher = launcher,
                                    onExitToSelection = {
                                        launcher.cleanup()
                                        currentLauncher = null
                                        currentScreen = Screen.LAUNCHER_SELECTION
                                        currentLauncherType = null
                                        loggingManager.logLauncherEvent(launcher.config.name, "exited_via_long_press")
                                    }
                                )
                            }
                        }
                    }
                    
                    // Composed last, so the overlay draws on top of every screen.
                    if (settingsManager.isPerfMonitorEnabled().value) {
                        PerfOverlay()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentLauncher?.cleanup()
        if (settingsManager.isPerfMonitorEnabled().value || BuildConfig.DEBUG) {
            PerfMonitor.stop(window)
            // Turning tracking off and dropping the reference releases the listener, which
            // captures this activity.
            jankStats?.isTrackingEnabled = false
            jankStats = null
        }
        loggingManager.logInfo("MainActivity", "App destroyed")
        // Flushed last so the "App destroyed" entry is written with the rest.
        loggingManager.flush()
    }

    /**
     * Declared below onCreate but initialized with the other properties before onCreate runs.
     * Incremented by onWallpaperSelected and read inside setContent, so each pick forces the
     * background and SettingsScreen to recompose.
     */
    private var wallpaperUpdateTick by mutableStateOf(0)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when (currentScreen) {
            Screen.LAUNCHER -> {
                currentLauncher?.let { launcher ->
                    if (!launcher.onBackPressed()) {
                        launcher.cleanup()
                        currentLauncher = null
                        currentScreen = Screen.LAUNCHER_SELECTION
                        currentLauncherType = null
                        loggingManager.logLauncherEvent(launcher.config.name, "exited_via_back")
                    }
                }
            }
            // Settings always returns to the selection screen, even when it was opened from there
            // by the default-launcher action.
            Screen.SETTINGS -> {
                currentScreen = Screen.LAUNCHER_SELECTION
            }
            Screen.LAUNCHER_SELECTION -> {
                // Back on the selection screen is the only path that closes the activity.
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val launcher = currentLauncher
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // Volume keys go to the active launcher first. With no launcher, or when it
                // declines, they fall through to super so the system handles them.
                if (launcher?.onVolumeKeyPressed(keyCode) == true) {
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
