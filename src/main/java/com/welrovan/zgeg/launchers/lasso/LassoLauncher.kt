package com.welrovan.zgeg.launchers.lasso

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

private const val DEBUG_MODE = false

private const val COWBOY_CANVAS_HEIGHT_DP = 350
private const val COWBOY_MAX_SCALE = 8f
internal const val COWBOY_ANIMATION_SPEED_MS = 75L

private const val MIN_PATH_POINTS = 20
private const val MAX_CLOSURE_DISTANCE = 100f
/**
 * This file-private 40f is separate from LassoAnimationConfig.MIN_LASSO_RADIUS, which is 80f.
 */
private const val MIN_LASSO_RADIUS = 40f
private const val MAX_RADIUS_VARIANCE_RATIO = 0.4f
private const val APP_DETECTION_THRESHOLD_RATIO = 0.7f

/**
 * Lasso Launcher - Прорисовка лассо вокруг иконки
 */
class LassoLauncher : LauncherBase {
    
    private lateinit var appManager: AppManager
    
    override fun initialize(activity: ComponentActivity) {
        // LauncherUI reads appManager, so this must run first or lateinit throws.
        appManager = AppManager(activity)
    }
    
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Lasso Launcher",
            backgroundColor = Color.Transparent
        )
    
    @Composable
    override fun LauncherUI() {
        val context = LocalContext.current
        // The app list follows the repository, which is loaded here if nothing loaded it yet.
        val apps by AppRepository.apps.collectAsState()
        val isInitialized by AppRepository.isInitialized.collectAsState()
        LaunchedEffect(isInitialized) {
            if (!isInitialized) AppRepository.initialize(context.applicationContext)
        }
        
        // Early return for empty apps
        if (apps.isEmpty()) {
            // This returns before any other state is remembered, so none of the lasso state exists
            // when there are no apps.
            EmptyAppsMessage()
            return
        }
        
        // Lasso drawing state
        var currentPath by remember { mutableStateOf<List<Offset>>(emptyList()) }
        
        // Debug state for visualization
        var debugInfo by remember { mutableStateOf<DebugInfo?>(null) }
        
        // Path quality score (0-100) for visual feedback
        var currentQualityScore by remember { mutableStateOf<Float?>(null) }
        
        // Состояние позиций приложений
        val appPositions = remember { mutableStateMapOf<String, AppBounds>() }
        
        // Состояние позиции DrawingArea (чтобы конвертировать координаты)
        var drawingAreaOffset by remember { mutableStateOf(Offset.Zero) }
        
        // Cowboy sprite and animation
        val cowboySprite = rememberCowboySprite(context)
        val cowboyAnimation = rememberCowboyAnimationState(CowboyState.IDLE)
        
        // Parallax background with clouds
        val parallaxBackground = rememberParallaxBackground(context)
        
        // Lasso throw animation
        val lassoThrowAnimation = rememberLassoThrowAnimationState()
        
        // Cowboy screen bounds (for animation start position)
        var cowboyScreenBounds by remember { mutableStateOf<CowboyScreenBounds?>(null) }
        
        // Coroutine scope for animations
        val coroutineScope = rememberCoroutineScope()
        
        // Cowboy animation effect, restarted whenever the cowboy state changes
        val cowboyState = cowboyAnimation.state
        // Keyed on the state, so each state change cancels the running effect and starts a fresh
        // one.
        LaunchedEffect(cowboyState) {
            runCowboyAnimationLoop(cowboyAnimation)
        }
        
        // Offset для конвертации window coordinates в Root Box
        var rootBoxOffset by remember { mutableStateOf(Offset.Zero) }
        
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    val bounds = coordinates.boundsInWindow()
                    // Used to turn window coordinates (icon centres, cowboy bounds) into this
                    // Box's local space, where the rope overlay and captured icon are drawn.
                    rootBoxOffset = Offset(bounds.left, bounds.top)
                }
        ) {
            // Background with clouds
            ParallaxBackgroundCanvas(
                parallaxBackground = parallaxBackground,
                modifier = Modifier.fillMaxSize()
            )
            
            // Основная область для лассо
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { coordinates ->
                        val bounds = coordinates.boundsInWindow()
                        // DrawingCanvas sits at this Box's top-left corner, so this offset is also
                        // the canvas origin in the window.
                        drawingAreaOffset = Offset(bounds.left, bounds.top)
                    }
            ) {
                // Сетка приложений
                // Исчезающие иконки применяются автоматически в composable
                // Hide the captured app icon
                val capturedPkg = lassoThrowAnimation.capturedAppPackage
                
                // The grid comes before DrawingCanvas, so the canvas sits above it and gets
                // touches in its area first.
                AppGrid(
                    apps = apps, 
                    appPositions = appPositions,
                    hiddenAppPackage = capturedPkg,
                    onScroll = { currentPath = emptyList() } // Сброс пути при скролле
                )
            
                // Canvas для рисования лассо (верхние 70% области drawingArea)
                DrawingCanvas(
                    currentPath = currentPath,
                    onDrawStart = { offset ->
                        currentPath = listOf(offset)
                        currentQualityScore = null
                        cowboyAnimation.changeState(CowboyState.THROWING)
                    },
                    onDrawMove = { offset ->
                        currentPath = currentPath + offset
                        // Update quality score as path is drawn
                        currentQualityScore = calculatePathQuality(currentPath)
                    },
                    onDrawEnd = {
                        if (currentPath.size > 1) {
                            // Конвертировать currentPath в window coordinates
                            val worldPath = currentPath.map { point ->
                                Offset(
                                    point.x + drawingAreaOffset.x,
                                    point.y + drawingAreaOffset.y
                                )
                            }
                            // The canvas reports pointer positions relative to itself. Adding the
                            // drawing Box's window offset moves them into window coordinates, the
                            // same space AppItem uses when it records appPositions. Without that
                            // shift the lasso centre would be compared against icon centres in a
                            // different space.
                            val selectedApp = detectCircleAndFindTarget(worldPath, appPositions, apps)
                            
                            // The throw needs the cowboy's bounds as its start point, and they
                            // exist only after CowboyCanvas has drawn once.
                            if (selectedApp != null && cowboyScreenBounds != null) {
                                val targetRect = appPositions[selectedApp.packageName]
                                // detectCircleAndFindTarget only returns apps that have an entry
                                // in this same map, so this lookup is expected to succeed.
                                if (targetRect != null) {
                                    // Convert target position from window coordinates to relative to rootBox (for lasso animation)
                                    val targetCenterInRootBox = Offset(
                                        targetRect.centerX - rootBoxOffset.x,
                                        targetRect.centerY - rootBoxOffset.y
                                    )
                                    
                                    // Cowboy bounds are already in window coordinates
                                    // Convert to relative to rootBox coordinates for lasso animation
                                    val cowboyBoundsInRootBox = CowboyScreenBounds(
                                        dstX = cowboyScreenBounds!!.dstX - rootBoxOffset.x.toInt(),
                                        dstY = cowboyScreenBounds!!.dstY - rootBoxOffset.y.toInt(),
                                        dstWidth = cowboyScreenBounds!!.dstWidth,
                                        dstHeight = cowboyScreenBounds!!.dstHeight
                                    )
                                    
                                    // Start lasso throw animation with coordinates relative to rootBox
                                    lassoThrowAnimation.startThrow(
                                        targetApp = selectedApp,
                                        targetPosition = targetCenterInRootBox,
                                        targetIconSize = 56f,
                                        cowboyBounds = cowboyBoundsInRootBox,
                                        coroutineScope = coroutineScope
                                    ) { app ->
                                        // Called when the animation completes
                                        // Trigger IDLE state here
                                        cowboyAnimation.changeState(CowboyState.IDLE)
                                        // Launch app
                                        appManager.launchApp(app)
                                    }
                                }
                                // The path is cleared only when an app was selected and the cowboy
                                // bounds are known. Otherwise the grey stroke stays until the next
                                // drag start or a grid scroll.
                                currentPath = emptyList()
                                currentQualityScore = null
                            }
                        }
                        // Return to IDLE only if animation didn't start
                        if (!lassoThrowAnimation.isAnimating) {
                            // startThrow has set isAnimating by this point when a throw began. In
                            // that case IDLE is left to the completion callback. Every other
                            // outcome (short path, no match, no cowboy bounds) returns the cowboy
                            // to IDLE here.
                            cowboyAnimation.changeState(CowboyState.IDLE)
                        }
                    }
                )
            }
            
            // Live path quality score while drawing
            QualityScoreOverlay(currentQualityScore)
            
            // Lasso throw rope animation (Canvas overlay)
            if (lassoThrowAnimation.isAnimating) {
                // Draw the lasso rope path
                Canvas(modifier = Modifier.fillMaxSize()) {
                    drawLassoWithRope(lassoThrowAnimation.state)
                }
                
                // Draw the captured app icon if animation is in capture phase
                val targetApp = lassoThrowAnimation.state.targetApp
                // The original icon is hidden through capturedAppPackage, so during these phases
                // this copy is the only visible icon for the app.
                if (targetApp != null && lassoThrowAnimation.state.phase in listOf(
                    LassoThrowPhase.CAPTURING, 
                    LassoThrowPhase.PULLING_BACK
                )) {
                    CapturedAppIcon(
                        targetApp = targetApp,
                        position = lassoThrowAnimation.state.capturedAppPosition,
                        iconSize = lassoThrowAnimation.state.targetIconSize
                    )
                }
            }
            
            // Ковбой внизу экрана — on top so it paints over the lasso rope
            CowboyCanvas(
                cowboySprite = cowboySprite,
                animationState = cowboyAnimation,
                onBoundsCalculated = { bounds -> cowboyScreenBounds = bounds },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
    
    /**
     * Detect circle gesture and find the app inside.
     * Uses center-proximity matching - the circle should be drawn around an app icon.
     * 
     * @param path The drawn path in screen coordinates
     * @param appPositions Map of app package names to their bounds
     * @param apps List of available apps
     * @return The selected AppInfo if a valid circle was drawn around an app, null otherwise
     */
    private fun detectCircleAndFindTarget(
        path: List<Offset>,
        appPositions: Map<String, AppBounds>,
        apps: List<AppInfo>
    ): AppInfo? {
        // Need enough points for a valid circle
        if (path.size < MIN_PATH_POINTS) return null
        
        // Check for closure (start/end proximity)
        val start = path.first()
        // Fewer than 20 points already returned null, so first and last exist.
        val end = path.last()
        val closureDistance = distance(start, end)
        
        // The start and end points must be within 100 px for the stroke to count as closed.
        if (closureDistance > MAX_CLOSURE_DISTANCE) return null 
        
        // Calculate center and radius
        val center = Offset(
            x = path.map { it.x }.average().toFloat(),
            y = path.map { it.y }.average().toFloat()
        )
        
        // Check radius consistency
        val avgRadius = path.map { distance(it, center) }.average().toFloat()
        // This is the mean absolute deviation of each point's distance from avgRadius, not a
        // squared variance. For a perfect circle drawn with evenly spaced points it is 0.
        val radiusVariance = path.map { abs(distance(it, center) - avgRadius) }.average()
        
        // The path is rejected when points stray from the average radius by more than 40% on
        // average. For example, with avgRadius 100 the path fails once the mean deviation passes
        // 40.
        if (radiusVariance > avgRadius * MAX_RADIUS_VARIANCE_RATIO) return null 
        
        // Minimum radius check
        if (avgRadius < MIN_LASSO_RADIUS) return null
        
        // Center-Proximity Matching
        // Find the first app whose CENTER is close enough to the lasso CENTER
        // "lasso around the icon" = lasso center is near icon center
        return apps.firstOrNull { app ->
            val bounds = appPositions[app.packageName]
            // This takes the first app in list order whose centre is within 0.7 × avgRadius, not
            // the nearest one. detectCircleWithDebug sorts by distance instead, so when circles
            // overlap the two can pick different apps. For example, with avgRadius 100 an icon
            // centre must lie within 70 px of the lasso centre.
            if (bounds != null) {
                val distanceToCenter = distance(
                    center, 
                    Offset(bounds.centerX, bounds.centerY)
                )
                // If the lasso center is within ~70% of the radius, it's a match
                distanceToCenter < avgRadius * APP_DETECTION_THRESHOLD_RATIO
            } else {
                false
            }
        }
    }
    
    /**
     * Enhanced circle detection with debug information.
     */
    private fun detectCircleWithDebug(
        path: List<Offset>,
        appPositions: Map<String, AppBounds>,
        apps: List<AppInfo>
    ): Pair<AppInfo?, DebugInfo> {
        // Need enough points for a valid circle
        if (path.size < MIN_PATH_POINTS) {
            // Closure, radius and quality are not computed for short paths and are reported as 0.
            return null to DebugInfo(
                isValid = false,
                pathSize = path.size,
                closureDistance = 0f,
                avgRadius = 0f,
                radiusVariance = 0f,
                center = null,
                failReason = "Path too short",
                targetAppName = null,
                threshold = 0f,
                appCount = appPositions.size,
                closestAppName = null,
                closestAppDistance = null,
                qualityScore = 0f
            )
        }
        
        val start = path.first()
        val end = path.last()
        val closureDistance = distance(start, end)
        
        // The centre is the plain mean of the samples, so a stretch drawn slowly, with denser
        // points, pulls the centre toward it.
        val center = Offset(
            x = path.map { it.x }.average().toFloat(),
            y = path.map { it.y }.average().toFloat()
        )
        
        val avgRadius = path.map { distance(it, center) }.average().toFloat()
        val radiusVariance = path.map { abs(distance(it, center) - avgRadius) }.average().toFloat()
        
        // Validation checks
        val failReason = when {
            // The checks run in the same order as detectCircleAndFindTarget, and only the first
            // failure is reported.
            closureDistance > MAX_CLOSURE_DISTANCE -> "Not closed enough"
            radiusVariance > avgRadius * MAX_RADIUS_VARIANCE_RATIO -> "Too irregular"
            avgRadius < MIN_LASSO_RADIUS -> "Radius too small"
            else -> null
        }
        
        val isValid = failReason == null
        
        // Center-Proximity Matching
        // Calculate distance from lasso center to each app's center
        val threshold = avgRadius * APP_DETECTION_THRESHOLD_RATIO
        
        // Distances are only measured for a valid circle, so closestAppName and closestAppDistance
        // are null otherwise.
        val distances = if (isValid) {
            apps.mapNotNull { app ->
                appPositions[app.packageName]?.let { bounds ->
                    val distToCenter = distance(
                        center,
                        Offset(bounds.centerX, bounds.centerY)
                    )
                    // Return Triple(app, distance, bounds)
                    Triple(app, distToCenter, bounds)
                }
            }.sortedWith(Comparator { a, b ->
                a.second.compareTo(b.second)
            })
        } else {
            emptyList()
        }
        
        // Pick the app whose center is closest to the lasso center
        val targetApp = distances.firstOrNull { (_, dist, _) ->
            dist < threshold
        }?.first
        
        // Calculate quality score
        val qualityScore = calculateQualityScore(closureDistance, radiusVariance, avgRadius)
        
        // isValid here needs both a valid circle and a matched app; the local isValid covers only
        // the shape.
        val debugInfo = DebugInfo(
            isValid = isValid && targetApp != null,
            pathSize = path.size,
            closureDistance = closureDistance,
            avgRadius = avgRadius,
            radiusVariance = radiusVariance,
            center = center,
            failReason = when {
                !isValid -> failReason
                // The shape passed, but no icon centre lies within the threshold.
                targetApp == null -> "No app found"
                else -> null
            },
            targetAppName = targetApp?.name,
            threshold = threshold,
            appCount = appPositions.size,
            closestAppName = distances.firstOrNull()?.first?.name,
            closestAppDistance = distances.firstOrNull()?.second,
            qualityScore = qualityScore
        )
        
        return targetApp to debugInfo
    }
    
    /**
     * Distance between two points
     */
    private fun distance(p1: Offset, p2: Offset): Float {
        val dx = p2.x - p1.x
        val dy = p2.y - p1.y
        // Euclidean distance in px.
        return kotlin.math.sqrt(dx.pow(2) + dy.pow(2))
    }
    
    /**
     * Data class for circle detection debugging
     */
    data class DebugInfo(
        val isValid: Boolean,
        val pathSize: Int,
        val closureDistance: Float,
        val avgRadius: Float,
        val radiusVariance: Float,
        val center: Offset?,
        val failReason: String?,
        val targetAppName: String?,
        val threshold: Float,
        val appCount: Int,
        val closestAppName: String?,
        val closestAppDistance: Float?,
        val qualityScore: Float  // Path quality score (0-100)
    )
    
    /**
     * Calculate quality score from 0-100 based on path characteristics.
     * Higher score = better circle.
     */
    private fun calculateQualityScore(closureDistance: Float, radiusVariance: Float, avgRadius: Float): Float {
        // Closure score: 0 distance = 100, 100 distance = 0
        val closureScore = (1f - (closureDistance / MAX_CLOSURE_DISTANCE)).coerceIn(0f, 1f) * 100f
        
        // Circularity score: 0 variance = 100, 40% variance = 0
        val maxVariance = avgRadius * MAX_RADIUS_VARIANCE_RATIO
        /**
         * avgRadius is 0 only when every point coincides. The guard avoids dividing by zero and
         * gives full circularity. Worked example: closure 30, deviation 10, radius 100 gives
         * closureScore 70, maxVariance 40 and circularity 75, so 0.6 × 75 + 0.4 × 70 = 73.
         */
        val circularityScore = if (maxVariance > 0f) {
            (1f - (radiusVariance / maxVariance)).coerceIn(0f, 1f) * 100f
        } else 100f
        
        // Combined quality (weighted average)
        return (circularityScore * 0.6f) + (closureScore * 0.4f)
    }
    
    /**
     * Calculate quality score for a path (0-100).
     * Returns null if path is too short or the radius is too small.
     * Uses the same algorithm as detectCircleWithDebug for consistency.
     */
    private fun calculatePathQuality(path: List<Offset>): Float? {
        // Need enough points for a valid circle
        if (path.size < MIN_PATH_POINTS) return null
        
        val start = path.first()
        val end = path.last()
        val closureDistance = distance(start, end)
        
        val center = Offset(
            x = path.map { it.x }.average().toFloat(),
            y = path.map { it.y }.average().toFloat()
        )
        
        val avgRadius = path.map { distance(it, center) }.average().toFloat()
        
        // Minimum radius check - same as detectCircleWithDebug
        if (avgRadius < MIN_LASSO_RADIUS) return null
        
        val radiusVariance = path.map { abs(distance(it, center) - avgRadius) }.average().toFloat()
        
        // Closure and irregularity are scored here but never rejected, so a path that detection
        // would refuse still gets a score.
        return calculateQualityScore(closureDistance, radiusVariance, avgRadius)
    }
    
    /**
     * Data class for app bounds
     */
    data class AppBounds(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val centerX: Float,
        val centerY: Float
    )
    
    /**
     * Empty apps placeholder
     */
    @Composable
    private fun EmptyAppsMessage() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "No apps available",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
        }
    }
    
    /**
     * App grid - адаптированная сетка для лассо
     * Отступ снизу - 50% высоты экрана
     * Исчезающие иконки: с 50% до 72% высоты полностью исчезают
     */
    @Composable
    private fun AppGrid(
        apps: List<AppInfo>,
        appPositions: MutableMap<String, AppBounds>,
        hiddenAppPackage: String? = null,
        onScroll: () -> Unit = {}
    ) {
        val configuration = LocalConfiguration.current
        val density = LocalDensity.current
        val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }
        
        // Порог исчезновения по высоте (50-72% высоты экрана)
        val fadeStartY = screenHeightPx * 0.5f
        val fadeEndY = screenHeightPx * 0.72f
        
        // Bottom padding: 50% of screen height
        val bottomPadding = 0.5f
        // Converting px back to dp gives half of screenHeightDp. For example, an 800 dp screen
        // gets 400 dp of bottom padding, so the last rows can be scrolled up out of the fade band.
        val extraBottomPadding = (screenHeightPx * bottomPadding / density.density).dp
        
        // Detect scroll to clear drawing
        val gridState = rememberLazyGridState()
        val isScrolling = gridState.isScrollInProgress
        
        // Restarted each time scrolling starts or stops; the previous run is cancelled.
        LaunchedEffect(isScrolling) {
            handleGridScroll(gridState, onScroll)
        }
        
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 80.dp),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp,
                bottom = extraBottomPadding
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            items(apps) { app ->
                AppItem(
                    app = app,
                    isHidden = app.packageName == hiddenAppPackage,
                    fadeStartY = fadeStartY,
                    fadeEndY = fadeEndY,
                    onPositionUpdate = { bounds -> appPositions[app.packageName] = bounds }
                )
            }
        }
    }
    
    /**
     * Calls onScroll each time the grid moves while a scroll is in progress.
     */
    private suspend fun handleGridScroll(gridState: LazyGridState, onScroll: () -> Unit) {
        snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
            .collect { if (gridState.isScrollInProgress) onScroll() }
    }
    
    /**
     * Individual app item
     * Исчезающая иконка — применяется через alpha в graphicsLayer.
     */
    @Composable
    fun AppItem(
        app: AppInfo,
        isHidden: Boolean = false,
        fadeStartY: Float = 0f,
        fadeEndY: Float = Float.MAX_VALUE,
        onPositionUpdate: (AppBounds) -> Unit
    ) {
        // Центр элемента по Y хранится в mutableFloatStateOf
        var itemCenterY by remember { mutableFloatStateOf(0f) }
        
        // Позиция элемента в окне сообщается наружу
        val baseModifier = Modifier.onGloballyPositioned { coordinates ->
            val bounds = coordinates.boundsInWindow()
            // Window coordinates, so this compares directly with fadeStartY and fadeEndY, which
            // are fractions of the screen height in px.
            itemCenterY = (bounds.top + bounds.bottom) / 2f
            onPositionUpdate(
                AppBounds(
                    left = bounds.left,
                    top = bounds.top,
                    right = bounds.right,
                    bottom = bounds.bottom,
                    centerX = (bounds.left + bounds.right) / 2f,
                    centerY = (bounds.top + bounds.bottom) / 2f
                )
            )
        }
        
        // Если скрыта — alpha 0, иначе вычисляем по itemCenterY
        // graphicsLayer выполняется на стадии draw — не триггерит recomposition
        val fadeModifier = baseModifier.graphicsLayer {
            // A hidden icon keeps its layout slot and keeps reporting its bounds; it is only made
            // transparent.
            if (isHidden) {
                alpha = 0f
            } else {
                alpha = when {
                    itemCenterY <= fadeStartY -> 1f
                    itemCenterY >= fadeEndY -> 0f
                    else -> 1f - ((itemCenterY - fadeStartY) / (fadeEndY - fadeStartY))
                }
            }
        }
        
        Box(
            modifier = fadeModifier,
            contentAlignment = Alignment.Center
        ) {
            AppIconUtils.AppIcon(
                app = app,
                config = AppIconUtils.AppIconConfig(
                    iconSize = 56.dp,
                    iconQuality = AppIconUtils.IconQuality.HIGH,
                    iconShape = AppIconUtils.IconShape.ROUNDED,
                    showText = false
                )
            )
        }
    }
    
    /**
     * The captured app's icon, at the grid's icon size, centred on position (root Box coordinates).
     */
    @Composable
    private fun CapturedAppIcon(targetApp: AppInfo, position: Offset, iconSize: Float) {
        Box(
            modifier = Modifier
                .offset {
                    val half = iconSize.dp.toPx() / 2f
                    IntOffset((position.x - half).roundToInt(), (position.y - half).roundToInt())
                }
                .size(iconSize.dp),
            contentAlignment = Alignment.Center
        ) {
            AppIconUtils.AppIcon(
                app = targetApp,
                config = AppIconUtils.AppIconConfig(
                    iconSize = iconSize.dp,
                    iconQuality = AppIconUtils.IconQuality.HIGH,
                    iconShape = AppIconUtils.IconShape.ROUNDED,
                    showText = false
                )
            )
        }
    }
    
    /**
     * Drawing canvas for Lasso gesture
     */
    @Composable
    private fun DrawingCanvas(
        currentPath: List<Offset>,
        onDrawStart: (Offset) -> Unit,
        onDrawMove: (Offset) -> Unit,
        onDrawEnd: () -> Unit
    ) {
        // Only the top 70% takes lasso gestures; touches below it reach the grid.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.7f) // Верхние 70% для рисования
                .pointerInput(Unit) {
                    // Because the key is Unit, the gesture block is never restarted and keeps the
                    // callbacks from the first composition. Those callbacks must read state, not
                    // values captured at that time.
                    detectDrawingGestures(
                        onDrawStart = onDrawStart,
                        onDrawEnd = onDrawEnd,
                        onDrawMove = onDrawMove
                    )
                }
        ) {
            // Draw the lasso path
            if (currentPath.isNotEmpty()) {
                // The Path is rebuilt from the whole point list on every draw, so the cost grows
                // with stroke length.
                val path = androidx.compose.ui.graphics.Path()
                path.moveTo(currentPath[0].x, currentPath[0].y)
                currentPath.drop(1).forEach { point ->
                    path.lineTo(point.x, point.y)
                }
                // Draw the lasso path in gray
                drawPath(
                    path = path,
                    color = Color.Gray,
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = 8f,
                        cap = androidx.compose.ui.graphics.StrokeCap.Round,
                        join = androidx.compose.ui.graphics.StrokeJoin.Round
                    )
                )
            }
        }
    }
    
    /**
     * Ковбой с Canvas и спрайтами.
     * Ковбой рисуется внизу экрана (bottom-centered).
     * 
     * Also reports cowboy's screen bounds for animation start position.
     */
    @Composable
    private fun CowboyCanvas(
        cowboySprite: CowboySprite?,
        animationState: CowboyAnimationState,
        onBoundsCalculated: (CowboyScreenBounds) -> Unit = {},
        modifier: Modifier = Modifier
    ) {
        // With no sprite, nothing is drawn and onBoundsCalculated is never called.
        // cowboyScreenBounds then stays null, so a recognised lasso never starts a throw.
        if (cowboySprite == null) return
        
        // Track the canvas position on screen
        var canvasOffset by remember { mutableStateOf(Offset.Zero) }
        
        Canvas(
            modifier = modifier
                .fillMaxWidth()
                .height(COWBOY_CANVAS_HEIGHT_DP.dp)
                .onGloballyPositioned { coordinates ->
                    val bounds = coordinates.boundsInWindow()
                    canvasOffset = Offset(
                        x = bounds.left,
                        y = bounds.top
                    )
                }
        ) {
            val canvasWidth = size.width
            val canvasHeight = size.height
            
            // Границы текущего кадра спрайта
            val spriteBounds = cowboySprite.getSpriteBounds(
                animationState.state, 
                animationState.frame
            ) ?: return@Canvas
            
            // Масштаб по высоте canvas, не более 8x
            val maxScale = canvasHeight / spriteBounds.height
            // Fills the canvas height, capped at 8x. For example, a 350 dp canvas at density 3 is
            // 1050 px. A 64 px-high frame would need 16.4x but is capped at 8x, giving 512 px.
            val scale = maxScale.coerceAtMost(COWBOY_MAX_SCALE)
            
            val dstWidth = (spriteBounds.width * scale).toInt()
            val dstHeight = (spriteBounds.height * scale).toInt()
            
            // Cowboy стоит ВНИЗУ экрана
            val dstX = ((canvasWidth - dstWidth) / 2).toInt()
            // Bottom-aligned and horizontally centred. Int truncation can leave up to 1 px
            // uncovered.
            val dstY = (canvasHeight - dstHeight).toInt()
            
            // Calculate cowboy bounds in screen coordinates
            val screenBounds = CowboyScreenBounds(
                dstX = canvasOffset.x.toInt() + dstX,
                dstY = canvasOffset.y.toInt() + dstY,
                dstWidth = dstWidth,
                dstHeight = dstHeight
            )
            // Reported on every draw, so the bounds follow frame-to-frame changes in sprite size.
            onBoundsCalculated(screenBounds)
            
            // Drawn at canvas-local coordinates; only the reported bounds include canvasOffset.
            cowboySprite.drawCowboy(
                drawScope = this,
                state = animationState.state,
                frame = animationState.frame,
                dstOffset = IntOffset(dstX, dstY),
                dstSize = IntSize(dstWidth, dstHeight)
            )
        }
    }
    
    /**
     * Quality score overlay card
     * 
     * @param qualityScore The quality score (0-100) or null
     */
    @Composable
    private fun QualityScoreOverlay(qualityScore: Float?) {
        // Nothing is shown until a score exists, which needs at least 20 points and a radius of 40
        // or more.
        if (qualityScore == null) return
        
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 80.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Black.copy(alpha = 0.85f)
                )
            ) {
                QualityScoreContent(qualityScore)
            }
        }
    }
    
    /**
     * Debug text overlay
     * 
     * @param debugInfo The debug information
     */
    @Composable
    private fun DebugTextOverlay(debugInfo: DebugInfo) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = Color.Black.copy(alpha = 0.8f)
                )
            ) {
                DebugTextCardContent(debugInfo)
            }
        }
    }
    
    /**
     * One line per DebugInfo field.
     */
    @Composable
    private fun DebugTextCardContent(debugInfo: DebugInfo) {
        Column(modifier = Modifier.padding(12.dp)) {
            listOf(
                "valid" to debugInfo.isValid, "points" to debugInfo.pathSize,
                "closure" to debugInfo.closureDistance, "radius" to debugInfo.avgRadius,
                "variance" to debugInfo.radiusVariance, "center" to debugInfo.center,
                "fail" to debugInfo.failReason, "target" to debugInfo.targetAppName,
                "threshold" to debugInfo.threshold, "apps" to debugInfo.appCount,
                "closest" to debugInfo.closestAppName, "closest distance" to debugInfo.closestAppDistance,
                "quality" to debugInfo.qualityScore
            ).forEach { (label, value) ->
                Text(text = "$label: $value", color = Color.White, fontSize = 12.sp)
            }
        }
    }
    
    /**
     * Draw center marker for debugging
     * Uses drawLine/drawCircle directly instead of allocating Path objects.
     */
    @Composable
    private fun DebugCenterMarker(center: Offset) {
        Canvas(Modifier.fillMaxSize()) {
            // The crosshair arms reach 20 px each side of the centre.
            drawLine(color = Color.Yellow, start = Offset(center.x - 20, center.y), end = Offset(center.x + 20, center.y), strokeWidth = 3f)
            drawLine(color = Color.Yellow, start = Offset(center.x, center.y - 20), end = Offset(center.x, center.y + 20), strokeWidth = 3f)
            drawCircle(
                color = Color.Yellow,
                radius = 8f,
                center = center,
                style = androidx.compose.ui.graphics.drawscope.Stroke(width = 2f)
            )
        }
    }
}

