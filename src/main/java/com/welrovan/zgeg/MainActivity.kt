/*
 * Runs the app's single activity, which switches between a launcher picker, a settings page and
 * one running launcher, and draws the chosen wallpaper beneath whichever of them is shown. Three
 * Compose state properties hold the current screen, the launcher object and its type. Selection,
 * back, long press and auto-launch change them together, so the UI is recomposed from them alone.
 * The wallpaper, settings and logging managers are built in onCreate before any UI exists. In
 * debug builds a performance monitor and a frame-jank tracker feed the log, and the same monitor
 * drives an optional draggable overlay. Back and volume keys are first offered to the running
 * launcher and fall back to the default handling when it declines them.
 */
package com.welrovan.zgeg

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each place that starts or ends a launcher sets or clears currentLauncher, currentScreen and
 * currentLauncherType together, so the three stay consistent with one another.
 */
class MainActivity : ComponentActivity() {
    
    /**
     * Chosen by the when inside setContent. LAUNCHER_SELECTION is the starting state, and pressing
     * back while on it finishes the activity.
     */
    private enum class Screen {
        LAUNCHER_SELECTION,
        SETTINGS,
        LAUNCHER
    }

    /**
     * Kept so onDestroy can switch tracking off. It stays null in release builds because it is
     * only created under BuildConfig.DEBUG.
     */
    private var jankStats: JankStats? = null

    /**
     * Backed by mutableStateOf, so assigning it recomposes the setContent tree. It is held only
     * while a launcher is running, and cleanup() is called on it before it is dropped or the
     * activity is destroyed.
     */
    private var currentLauncher: LauncherBase? by mutableStateOf(null)
    private var currentScreen by mutableStateOf(Screen.LAUNCHER_SELECTION)
    /**
     * Passed to getEffectiveWallpaper so the background can depend on which launcher is running.
     * It is null on the picker and settings screens.
     */
    private var currentLauncherType: LauncherFactory.LauncherType? by mutableStateOf(null)
    /**
     * These lateinit fields are assigned at the top of onCreate. onDestroy and the composables
     * read them, so they must not be used before onCreate runs.
     */
    private lateinit var wallpaperManager: WallpaperManager
    private lateinit var settingsManager: SettingsManager
    private lateinit var loggingManager: LoggingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The managers are created before the first log call and before setContent, since both of
        // those use them.
        wallpaperManager = WallpaperManager(this)
        settingsManager = SettingsManager(this)
        loggingManager = LoggingManager(this)

        loggingManager.logInfo("MainActivity", "App started")

        if (BuildConfig.DEBUG) {
            // App loading runs on GlobalScope, off the UI thread, so onCreate does not wait for
            // it. The LAUNCHER screen waits on AppRepository.isInitialized instead.
            GlobalScope.launch {
                AppRepository.initialize(this@MainActivity)
            }
            PerfMonitor.start(window, this)
            
            // Only frames that JankStats marks as jank are reported, and each one goes both to
            // Logcat and to the performance log along with the monitor's current figures. Example:
            // a frameDurationUiNanos of 23_500_000 prints duration=23.50ms and logs worstFrameMs
            // as 23.5.
            jankStats = JankStats.createAndTrack(window) { frameData ->
                if (frameData.isJank) {
                    Log.d("JankStats", "Jank frame ${frameData.frameStartNanos} duration=${"%.2f".format(frameData.frameDurationUiNanos/1_000_000.0)}ms states=${frameData.states}")
                    loggingManager.logPerformance(
                        fps = PerfMonitor.fps.value,
                        jankPercent = PerfMonitor.jankPercent16.value,
                        worstFrameMs = frameData.frameDurationUiNanos / 1_000_000f,
                        launcherType = currentLauncher?.config?.name,
                        action = "jank_frame"
                    )
                }
            }
        }
        
        val defaultLauncherType = settingsManager.defaultLauncherType
        val autoLaunchDefault = settingsManager.autoLaunchDefault
        
        // Auto-launch needs the setting to be on and a stored type to exist. It sets the same
        // three state fields as a manual pick, so the first composed frame already shows the
        // launcher screen. Unlike a manual pick, it does not increment the usage count.
        if (autoLaunchDefault.value && defaultLauncherType.value != null) {
            val launcher = LauncherFactory.createLauncher(defaultLauncherType.value!!)
            launcher.initialize(this)
            currentLauncher = launcher
            currentScreen = Screen.LAUNCHER
            currentLauncherType = defaultLauncherType.value
            loggingManager.logLauncherEvent(defaultLauncherType.value!!.name, "auto_launched")
        }

        setContent {
            ZgegTheme(colorMode = settingsManager.colorMode.value) {
                // Children of this Box are stacked in order. The wallpaper, drawn first, stays
                // beneath the screen content, and the perf overlay, drawn last, sits on top.
                Box(Modifier.fillMaxSize()) {
                    // Read the tick so a wallpaper change recomposes the background
                    wallpaperUpdateTick
                    // The override flag comes from the running launcher's config, so it is false
                    // when no launcher is held.
                    val effectiveWallpaper = wallpaperManager.getEffectiveWallpaper(
                        launcherType = currentLauncherType,
                        overrideWallpaper = currentLauncher?.config?.overrideWallpaper ?: false
                    )
                    // The None case composes nothing here, so the screen content sits directly
                    // over whatever lies behind this Box.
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
                    
                    // Only one screen is composed at a time. Changing currentScreen swaps it out
                    // while the wallpaper layer above stays in place.
                    when (currentScreen) {
                        // Picking a launcher initializes it before storing it, then switches to
                        // LAUNCHER, counts the use and logs it. The settings button and the
                        // wallpaper button both lead to the same settings screen.
                        Screen.LAUNCHER_SELECTION -> {
                            LauncherSelectionScreen(
                                settingsManager = settingsManager,
                                onLauncherSelected = { launcherType ->
                                    val launcher = LauncherFactory.createLauncher(launcherType)
                                    launcher.initialize(this@MainActivity)
                                    currentLauncher = launcher
                                    currentScreen = Screen.LAUNCHER
                                    currentLauncherType = launcherType
                                    settingsManager.incrementLauncherUsageCount(launcherType)
                                    loggingManager.logLauncherEvent(launcherType.name, "selected")
                                },
                                onSettingsClicked = {
                                    currentScreen = Screen.SETTINGS
                                },
                                onWallpaperChangeClicked = {
                                    currentScreen = Screen.SETTINGS
                                }
                            )
                        }
                        Screen.SETTINGS -> {
                            // Passing the tick as a parameter makes SettingsScreen recompose after
                            // each wallpaper change, and onWallpaperUpdated is what bumps it. Log
                            // export hands the intent returned by exportLogs straight to
                            // startActivity.
                            SettingsScreen(
                                settingsManager = settingsManager,
                                loggingManager = loggingManager,
                                wallpaperTick = wallpaperUpdateTick,
                                onBackPressed = {
                                    currentScreen = Screen.LAUNCHER_SELECTION
                                },
                                onWallpaperUpdated = {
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
                            // Auto-launch gets here before the background load ends: the launcher
                            // is shown once the installed apps are there.
                            val appsLoaded by AppRepository.isInitialized.collectAsState()
                            // takeIf yields null until the apps have loaded, so nothing is
                            // composed before then. A long press cleans up the launcher and clears
                            // all three state fields before returning to the picker.
                            currentLauncher?.takeIf { appsLoaded }?.let { launcher ->
                                LauncherWrapper(
                                    launcher = launcher,
                                    onLongPress = {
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
                    
                    if (settingsManager.isPerfMonitorEnabled.value) {
                        PerfOverlay()
                    }
                }
            }
        }
    }

    /**
     * The launcher is cleaned up here as well, because leaving the activity does not pass through
     * the back or long-press paths.
     */
    override fun onDestroy() {
        super.onDestroy()
        currentLauncher?.cleanup()
        // Stops monitoring if either the setting or a debug build could have started it. jankStats
        // is set to null so its listener is no longer held.
        if (settingsManager.isPerfMonitorEnabled.value || BuildConfig.DEBUG) {
            PerfMonitor.stop(window)
            jankStats?.isTrackingEnabled = false
            jankStats = null
        }
        // flush() comes after the final log call so that message is part of the flushed output.
        loggingManager.logInfo("MainActivity", "App destroyed")
        loggingManager.flush()
    }

    /**
     * Declared below onCreate but initialized with the other properties before onCreate runs.
     * Incremented by onWallpaperUpdated and read inside setContent, so each pick forces the
     * background and SettingsScreen to recompose.
     */
    private var wallpaperUpdateTick by mutableStateOf(0)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A BackHandler that the launcher composes (Crossword's grid) takes the key first.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) return super.onBackPressed()
        // On the launcher screen, the launcher may handle back itself by returning true. If it
        // returns false, the activity exits to the picker with the same cleanup and reset as a
        // long press. Settings returns to the picker, and the picker closes the activity.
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
            Screen.SETTINGS -> {
                currentScreen = Screen.LAUNCHER_SELECTION
            }
            Screen.LAUNCHER_SELECTION -> {
                finish()
            }
        }
    }

    /**
     * Only the two volume keys are offered to the launcher. Returning true marks the key as
     * consumed, so super.onKeyDown and its default volume handling do not run. With no launcher,
     * the safe call yields null rather than true, so the key falls through.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val launcher = currentLauncher
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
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

/**
 * Overlay de Rendimiento (PerfMonitor):
 * Muestra las métricas capturadas por PerfMonitor.
 */
@Composable
private fun PerfOverlay() {
    // Each metric is delegated from a PerfMonitor state, so the overlay recomposes whenever the
    // monitor publishes new values.
    val fps by PerfMonitor.fps
    val jank by PerfMonitor.jankPercent16
    val worst by PerfMonitor.worstFrameMs
    val heapUsageMB by PerfMonitor.heapUsageMB
    val memoryUsageMB by PerfMonitor.memoryUsageMB
    val cpuLoad by PerfMonitor.cpuLoadPercent
    val runtime by PerfMonitor.appRuntimeMs
    
    // Estado para recordar la posición del widget
    var offsetX by remember { mutableStateOf(0f) }
    // Offsets are in pixels from the top-left of the full-size box. remember keeps them across
    // recompositions, but not when the overlay leaves composition.
    var offsetY by remember { mutableStateOf(0f) }
    
    // Obtener densidad y tamaño total para calcular posiciones
    val density = androidx.compose.ui.platform.LocalDensity.current
    
    // BoxWithConstraints supplies the available size in pixels, which both the drag clamp and the
    // starting position use.
    androidx.compose.foundation.layout.BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
    ) {
        val maxWidthPx = constraints.maxWidth.toFloat()
        val maxHeightPx = constraints.maxHeight.toFloat()
        
        // These are fixed size estimates used only for clamping and the starting position; the
        // card's measured size is not read.
        val overlayWidthPx = with(density) { 160.dp.toPx() }
        val overlayHeightPx = with(density) { 200.dp.toPx() }
        
        androidx.compose.material3.Card(
            modifier = Modifier
                .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                .pointerInput(Unit) {
                    // Each drag step adds its delta and clamps the result to the box. Example:
                    // with maxWidthPx at 1080 and overlayWidthPx at 420, x can range from 0 to
                    // 660, so a drag that would reach 700 stops at 660.
                    detectDragGestures { change, dragAmount ->
                        // Calcular nueva posición
                        val newX = offsetX + dragAmount.x
                        val newY = offsetY + dragAmount.y
                        
                        // Limitar movimiento a la pantalla
                        offsetX = newX.coerceIn(0f, maxWidthPx - overlayWidthPx)
                        offsetY = newY.coerceIn(0f, maxHeightPx - overlayHeightPx)
                    }
                }
                .padding(8.dp),
            colors = androidx.compose.material3.CardDefaults.cardColors(
                containerColor = Color(0xDD000000)
            )
        ) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icono de "mover" sutil
                Text(
                    text = "⋮⋮",
                    color = Color(0xFF888888),
                    fontSize = 12.sp,
                    modifier = Modifier.padding(end = 4.dp)
                )
                
                Column {
                    Text(
                        text = "🚀 PERF",
                        color = Color(0xFF00FF00),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    Spacer(modifier = Modifier.height(4.dp))
                    
                    Text(
                        text = "FPS: ${String.format("%.1f", fps)}",
                        color = getPerformanceColor(fps, 50f, 30f),
                        fontSize = 11.sp
                    )
                    
                    Text(
                        text = "Jank: ${String.format("%.1f", jank)}%",
                        color = getPerformanceColor(jank, 5f, 15f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Text(
                        text = "Frame: ${String.format("%.1f", worst)}ms",
                        color = getPerformanceColor(worst, 16f, 24f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Spacer(modifier = Modifier.height(2.dp))
                    
                    Text(
                        text = "Heap: ${String.format("%.0f", heapUsageMB)}MB",
                        color = getPerformanceColor(heapUsageMB, 50f, 100f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Text(
                        text = "RAM: ${String.format("%.0f", memoryUsageMB)}MB",
                        color = Color.White,
                        fontSize = 11.sp
                    )

                    Text(
                        text = "CPU: ${String.format("%.0f", cpuLoad)}%",
                        color = getPerformanceColor(cpuLoad, 50f, 80f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Spacer(modifier = Modifier.height(2.dp))
                    
                    // Runtime arrives in milliseconds, so 12345 ms is shown as Up: 12.3s.
                    val runtimeSec = runtime / 1000f
                    val runtimeStr = String.format("%.1f", runtimeSec)
                    
                    Text(
                        text = "Up: ${runtimeStr}s",
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                }
            }
        }
        
        // Posicion inicial: Arriba a la derecha (solo una vez)
        LaunchedEffect(Unit) {
            // Runs once, after the first composition, and the zero check keeps a position that has
            // already been set. Example at density 2.625 on a box 1080 px wide: 160 dp is 420 px
            // and 8 dp is 21 px, so x starts at 639 and y at 131.25.
            if (offsetX == 0f && offsetY == 0f) {
                offsetX = maxWidthPx - overlayWidthPx - with(density) { 8.dp.toPx() }
                offsetY = with(density) { 50.dp.toPx() }
            }
        }
    }
}

/**
 * Picks green, orange or red by comparing the value with two thresholds, testing the good one
 * first. With inverse false, an FPS of 55 against good 50 and bad 30 is green, 40 is orange and 25
 * is red. With inverse true, a jank of 3 against good 5 and bad 15 is green, 10 is orange and 20
 * is red.
 */
private fun getPerformanceColor(value: Float, good: Float, bad: Float, inverse: Boolean = false): Color {
    // Si inverse es true, valores más bajos son mejores (ej. Jank, tiempo de frame, uso)
    // Si inverse es false, valores más altos son mejores (ej. FPS)
    
    return if (if (inverse) value <= good else value >= good) {
        Color(0xFF00FF00) // Verde (Excelente)
    } else if (if (inverse) value >= bad else value <= bad) {
        Color(0xFFFF0000) // Rojo (Crítico)
    } else {
        Color(0xFFFFAA00) // Naranja (Aceptable)
    }
}

// ES: Envoltorio para darle el Scaffold y manejar medidas de OS (insets) de forma global de la app.
@Composable
fun LauncherWrapper(launcher: LauncherBase, onLongPress: () -> Unit) {
    // config decides both the background behind the launcher and whether system-bar padding is
    // applied.
    val config = launcher.config
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        // ES: Transparente deja ver el wallpaper; con overrideWallpaper se usa el color de fondo
        containerColor = if (config.overrideWallpaper) config.backgroundColor else Color.Transparent
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (!config.edgeToEdge) Modifier.padding(padding) else Modifier) // ES: Evita overlap bajo la status-bar
                .pointerInput(Unit) {
                    // The long-press detector sits on the box that wraps the whole launcher UI, so
                    // a long press on the launcher area calls onLongPress, which the activity uses
                    // to leave the launcher.
                    detectTapGestures(
                        onLongPress = { onLongPress() } // ES: Detector de pulsación larga
                    )
                }
        ) {
            // The launcher's own composable is drawn inside this gesture-watching box, which is
            // padded only when the launcher is not edge-to-edge.
            launcher.LauncherUI() // ES: Carga el layout específico del Launcher
        }
    }
}

// ES: Preview vacío
@Preview(showBackground = true)
@Composable
fun LauncherPreview() {
}
