/*
 * Turns the user's installed apps into platforms in a vertical bouncing game and launches an app
 * when the phone is shaken. LauncherUI holds the state shared across the screen: score, tilt, the
 * boost flag, and the last bounced app with its bounce count. It passes these down to GameArea as
 * values and callbacks. GameArea runs the physics once per GameLoop frame in world coordinates,
 * with y growing downward, and draws everything on one Canvas shifted by a camera offset.
 * initialize must run before LauncherUI or cleanup, because both managers are lateinit and are
 * only assigned there.
 */
package com.welrovan.zgeg.launchers

import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import com.welrovan.zgeg.core.SensorData
import com.welrovan.zgeg.core.SensorManager
import com.welrovan.zgeg.game.Collision
import com.welrovan.zgeg.game.GameLoop
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlin.ranges.coerceIn

/**
 * Launcher implementation whose two managers are created in initialize; reading either before that
 * throws UninitializedPropertyAccessException.
 */
class DoodleJumpLauncher : LauncherBase {
    
    /**
     * Started by LauncherUI's DisposableEffect and stopped both on dispose and in cleanup, so
     * stopAllSensors can run twice.
     */
    private lateinit var sensorManager: SensorManager
    private lateinit var appManager: AppManager
    
    /**
     * Colours shared by the Compose UI; the canvas drawing uses its own literal colours instead.
     */
    companion object {
        private val BACKGROUND_COLOR = Color(0xFF0F0F23)
        private val CARD_COLOR = Color(0xFF1A1A2E)
        private val ACCENT_COLOR = Color(0xFF6C5CE7)
        /**
         * The sky colour at 30% alpha, so the dark BACKGROUND_COLOR shows through the game box.
         */
        private val GAME_BACKGROUND = Color(0xFF87CEEB).copy(alpha = 0.3f)
    }
    
    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
        sensorManager = SensorManager(activity)
    }
    
    /**
     * Stops every sensor this launcher started, matching the onDispose path inside LauncherUI.
     */
    override fun cleanup() {
        sensorManager.stopAllSensors()
    }
    
    /**
     * A fresh LauncherConfig is built on every read; usesSensors is true because tilt and shake
     * drive the game.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Doodle Jump Launcher",
            backgroundColor = BACKGROUND_COLOR,
            usesSensors = true
        )
    
    @Composable
    override fun LauncherUI() {
        val context = LocalContext.current
        val density = LocalDensity.current
        val configuration = LocalConfiguration.current
        
        val screenWidth = with(density) { configuration.screenWidthDp.dp.toPx() }
        val screenHeight = with(density) { configuration.screenHeightDp.dp.toPx() }
        
        // The app list is read once and kept for as long as this composition lives, so apps
        // installed afterwards only appear once it is recreated.
        val apps = remember { appManager.getUserApps() }
        
        // Returning here happens before any other state or effect is created, so with no apps no
        // sensors start and no game runs.
        if (apps.isEmpty()) {
            EmptyAppsMessage()
            return
        }
        
        // The MutableState object itself is kept so the same instance can go to the tap handler in
        // GameArea, while isBoosting below is only a delegated read and write of it.
        val isBoostingState = remember { mutableStateOf(false) }
        var isBoosting by isBoostingState
        var score by remember { mutableStateOf(0) }
        var tiltX by remember { mutableStateOf(0f) }
        
        // Track the app of the last bounced platform for shake-to-launch
        var lastPlatformApp by remember { mutableStateOf<AppInfo?>(null) }
        // Number of bounces on the platform that was hit last; the shake launch needs it to be at
        // least 2.
        var lastBounceCount by remember { mutableStateOf(0) }

        // Debounce launches
        var lastLaunchAt by remember { mutableStateOf(0L) }

        // Start sensors and stop them when leaving
        DisposableEffect(Unit) {
            // Both sensors are needed: gravity supplies tilt for movement and the accelerometer
            // supplies shake readings for launching.
            sensorManager.startAccelerometer()
            sensorManager.startGravity()

            onDispose {
                sensorManager.stopAllSensors()
            }
        }

        // Delegated reads of the manager's state, so each new reading recomposes LauncherUI and
        // restarts the keyed shake effect below.
        val accelerometerData by sensorManager.accelerometerData
        val gravityData by sensorManager.gravityData

        // Mirror the horizontal gravity into the tilt state
        LaunchedEffect(Unit) {
            // snapshotFlow re-reads the gravity State inside its block and emits only when x
            // actually changes; this coroutine runs for the life of the composition.
            snapshotFlow { gravityData.x }.collect { tiltX = it }
        }

        // Shake launches the app of the last bounced platform
        LaunchedEffect(accelerometerData) {
            // Keyed on each accelerometer reading, so the check runs once per new sample. A launch
            // needs intensity above 12, a known last app, and at least two bounces on that
            // platform; for example, a single bounce gives count 1, and even a strong shake then
            // does nothing.
            if (sensorManager.getShakeIntensity() > 12.0f && lastPlatformApp != null && lastBounceCount >= 2) {
                val now = SystemClock.elapsedRealtime()
                // elapsedRealtime is monotonic, so the 1200 ms gap cannot be skewed by clock
                // changes. lastLaunchAt starts at 0, so the first shake passes as soon as the
                // device has been up for more than 1.2 s.
                if (now - lastLaunchAt > 1200L) {
                    try {
                        // lastLaunchAt is only updated when launchApp returns normally, so a
                        // launch that throws does not start the cooldown.
                        lastPlatformApp?.let { appManager.launchApp(it); lastLaunchAt = now }
                    } catch (e: Exception) {
                        // A failure is only printed to stdout; the next shake reading may try
                        // again straight away.
                        println("LAUNCH FAILED: ${e.message}")
                    }
                }
            }
        }
        
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            containerColor = BACKGROUND_COLOR
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header
                DoodleTitle()
                
                // Score display
                ScoreDisplay(score = score)
                
                // Game area
                GameArea(
                    apps = apps,
                    tiltX = tiltX,
                    isBoosting = isBoosting,
                    isBoostingState = isBoostingState,
                    onBoostConsumed = { isBoosting = false },
                    onScoreChanged = { newScore -> score = newScore },
                    onLastPlatformApp = { app -> lastPlatformApp = app },
                    onLastBounceCount = { bounces -> lastBounceCount = bounces }
                )
                
                // Game instructions
                GameInstructions()
                
                // Sensor info
                SensorInfo(gravityData, sensorManager.getShakeIntensity())
            }
        }
    }
    
    /**
     * Two-line heading stacked above the score card.
     */
    @Composable
    private fun DoodleTitle() {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "🎮 DOODLE JUMP",
                color = ACCENT_COLOR,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "LAUNCHER",
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Light,
                letterSpacing = 1.5.sp
            )
        }
    }
    
    /**
     * Shows the score handed up from GameArea as a bare number inside a rounded translucent card.
     */
    @Composable
    private fun ScoreDisplay(score: Int) {
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = CARD_COLOR.copy(alpha = 0.8f))
        ) {
            // String concatenation turns the Int into the displayed text.
            Text("" + score)
        }
    }

    /**
     * Owns the game world. A LaunchedEffect lays out platforms whenever the canvas size or the
     * fall counter changes. GameLoop steps tilt, boost, gravity, collisions, the camera and
     * platform recycling each frame. The Canvas draws platforms and the ball relative to
     * worldOffset. Score, last app and bounce count leave through callbacks, and boosting arrives
     * both as a value and as the shared state handed to the tap handler.
     */
    @Composable
    private fun GameArea(
        apps: List<AppInfo>,
        tiltX: Float,
        isBoosting: Boolean,
        isBoostingState: MutableState<Boolean>,
        onBoostConsumed: () -> Unit,
        onScoreChanged: (Int) -> Unit,
        onLastPlatformApp: (AppInfo) -> Unit,
        onLastBounceCount: (Int) -> Unit

    ) {
        val density = LocalDensity.current
        // Sizes are converted to pixels once per composition, because the physics and collision
        // code work in canvas pixels.
        val playerRadius = with(density) { 18.dp.toPx() }
        val platformHeight = with(density) { 14.dp.toPx() }
        val platformGap = with(density) { 110.dp.toPx() }
        val iconSize = 28.dp
        val iconSizePx = with(density) { iconSize.toPx() }

        // Pre-render app icons as ImageBitmaps
        val iconBitmaps = apps.map { app ->
            AppIconUtils.rememberIconBitmap(
                app = app, 
                size = iconSize, 
                quality = AppIconUtils.IconQuality.HIGH
            )
        }

        // World-space positions
        data class Platform(var id: Int, var x: Float, var y: Float, var w: Float, var h: Float, var appIndex: Int)
        // A snapshot list, so clear and add recompose the canvas. The Platform fields are plain
        // vars, however, so changing them is only seen because playerX, playerY or worldOffset
        // change in the same frame.
        val platforms = remember { mutableStateListOf<Platform>() }
        // Bounce counts per platform id; an entry is removed when its platform is recycled and
        // given a new app.
        val bounceCounts = remember { mutableStateMapOf<Int, Int>() }

        // Canvas/world state
        var canvasW by remember { mutableStateOf(0f) }
        // Both stay 0 until onSizeChanged reports the box size; the init effect and the game loop
        // do nothing until then.
        var canvasH by remember { mutableStateOf(0f) }
        // Canvas y equals world y minus worldOffset. The offset only decreases, becoming negative
        // as the ball climbs, which moves the drawn world down.
        var worldOffset by remember { mutableStateOf(0f) } // world y translation (we move world down)

        // Player physics
        var playerX by remember { mutableStateOf(0f) }
        // World position of the ball's centre; a negative velY means moving up the screen.
        var playerY by remember { mutableStateOf(0f) }
        var velX by remember { mutableStateOf(0f) }
        var velY by remember { mutableStateOf(0f) }
        // Local run score, reset on each restart and reported upward through onScoreChanged.
        var score by remember { mutableStateOf(0) }
        // Counts the runs that ended with a fall; each new value restarts the game below.
        var falls by remember { mutableStateOf(0) }

        // Init platforms when the canvas size changes or the ball has fallen
        LaunchedEffect(canvasW, canvasH, falls) {
            // The apps.isEmpty guard also prevents a modulo by zero in i % apps.size below.
            if (canvasW <= 0f || canvasH <= 0f || apps.isEmpty()) return@LaunchedEffect
            platforms.clear()
            // Enough platforms to fill the canvas plus two spare. For example, canvasH 1000 px
            // with a 220 px gap gives 4 + 2 = 6.
            val count = (canvasH / platformGap).toInt() + 2
            // The lowest platform sits two platform heights above the bottom edge, and each later
            // one is one gap higher.
            var y = canvasH - platformHeight * 2f
            for (i in 0 until count) {
                // Width is 35–80% of the canvas, then clamped to between 80 px and 90% of it. For
                // example, canvasW 1000 and a random value of 0.5 give 575.
                val w = (canvasW * (0.35f + Random.nextFloat() * 0.45f)).coerceIn(80f, canvasW * 0.9f)
                // The random fraction of the leftover space is clamped to 0.05–0.95, so values
                // outside that range land on the ends. For example, (1000 − 575) × 0.5 gives x =
                // 212.5.
                val x = (Random.nextFloat().coerceIn(0.05f, 0.95f)) * (canvasW - w)
                // Apps are assigned in turn. With 3 apps and 6 platforms the indices are
                // 0,1,2,0,1,2.
                platforms.add(Platform(i, x, y, w, platformHeight, i % apps.size))
                y -= platformGap
            }
            // The ball starts horizontally centred on platform 0, the lowest one.
            playerX = platforms[0].x + platforms[0].w / 2f
            // Two platform heights above platform 0, with velY cleared so the ball drops onto it;
            // velX is left as it was.
            playerY = canvasH - platformHeight * 4f
            velY = 0f
            worldOffset = 0f
            score = 0
            // Pushes the reset score up so LauncherUI's display also returns to 0.
            onScoreChanged(score)
        }

        // One physics step per frame, with dt as supplied by GameLoop; nothing runs until the
        // canvas has a size and platforms exist.
        GameLoop { dt ->
            if (canvasW <= 0f || canvasH <= 0f || platforms.isEmpty()) return@GameLoop

            // Apply tilt to horizontal velocity
            val tiltMag = abs(tiltX)
            // When tiltX is exactly 0 this gives −1, but that case always falls in the dead zone
            // below.
            val dir = if (tiltX > 0f) 1 else -1
            // Dead zone of 1.2. For example, tiltX 3 with dt 0.016 adds 3 × 40 × 0.016 = 1.92 to
            // velX. Below the threshold velX is scaled by 0.92 each frame, so damping depends on
            // the frame rate.
            if (tiltMag > 1.2f) {
                velX += dir * tiltMag * 40f * dt
            } else {
                velX *= 0.92f // friction when barely tilted
            }

            // Boost gives an upward impulse
            if (isBoosting) {
                // Replaces rather than adds to the current vertical speed. Gravity still applies
                // later in the same step, and the flag is consumed so the impulse is given once.
                velY = -900f
                onBoostConsumed()
            }

            // Gravity
            velY += 1400f * dt

            // Integrate position
            playerX += velX * dt
            // Simple Euler step using the updated velocities.
            playerY += velY * dt

            // Wrap around horizontally
            if (playerX < -playerRadius) playerX = canvasW + playerRadius
            // Leaving one side by more than the radius places the ball just beyond the opposite
            // side.
            if (playerX > canvasW + playerRadius) playerX = -playerRadius
            // Below the bottom edge the ball can't come back: the run ends and a new one starts.
            if (playerY - worldOffset > canvasH + playerRadius) falls++

            // Collision with platforms (only while falling)
            if (velY > 0f) {
                // Every platform is tested, so two overlapping hits in one frame each add score
                // and bounce counts.
                for (p in platforms) {
                    // The test runs in world coordinates, the same space as platform x and y.
                    if (Collision.circleIntersectsRect(
                            playerX, playerY, playerRadius,
                            p.x, p.y, p.w, p.h
                        )
                    ) {
                        // Bounce with a score-scaled jump and minimum height
                        playerY = p.y - playerRadius
                        // The jump grows with score but never drops below 650. At score 0, base
                        // 520 gives −650; at score 100, base 670 gives −670. Scores only move in
                        // steps of 10, so the first value above 650 comes at score 90 (655).
                        val base = 520f + (score * 1.5f)
                        velY = -max(650f, base)
                        // Track app bounces for shake launch
                        val count = (bounceCounts[p.id] ?: 0) + 1
                        // The count is per platform id, so a shake launch needs repeated bounces
                        // on that same platform rather than on others showing the same app.
                        bounceCounts[p.id] = count
                        // Reports the app shown on this platform; the shake effect in LauncherUI
                        // will launch it.
                        onLastPlatformApp(apps[p.appIndex])
                        onLastBounceCount(count)
                        // Increase score per bounce
                        score += 10
                        onScoreChanged(score)
                    }
                }
            }

            // Camera follows player upwards (world moves down when player ascends)
            val targetScreenY = canvasH * 0.33f
            // The camera only moves up. With canvasH 1200 the target is 396; a ball drawn at 300
            // shifts worldOffset by −96 so it is drawn at 396. When the ball falls the camera
            // stays put, which lets it drop off the bottom.
            val playerScreenY = playerY - worldOffset
            if (playerScreenY < targetScreenY) {
                val delta = targetScreenY - playerScreenY
                worldOffset -= delta
            }

            // Recycle platforms that fell below screen
            val recycleThreshold = canvasH + 80f
            // The smallest y is the highest platform. It is updated after each respawn, so several
            // platforms recycled in the same frame stack one gap apart instead of overlapping.
            var highestY = platforms.minOfOrNull { it.y } ?: 0f
            for (i in platforms.indices) {
                val p = platforms[i]
                val screenY = p.y - worldOffset
                // Platforms are recycled only once they are 80 px below the visible bottom.
                if (screenY > recycleThreshold) {
                    // Respawn above the highest with slight randomness
                    val newW = (canvasW * (0.35f + Random.nextFloat() * 0.45f)).coerceIn(80f, canvasW * 0.9f)
                    val newX = (Random.nextFloat().coerceIn(0.05f, 0.95f)) * (canvasW - newW)
                    p.x = newX
                    p.w = newW
                    p.y = highestY - platformGap
                    highestY = min(highestY, p.y)
                    // Rotate app icon
                    p.appIndex = (p.appIndex + 1) % apps.size
                    bounceCounts.remove(p.id)
                }
            }
        }

        // Draw
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(400.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(GAME_BACKGROUND)
                .pointerInput(Unit) { handleBoostTaps(isBoostingState) }
                .onSizeChanged { size ->
                    canvasW = size.width.toFloat()
                    // Size changes feed canvasW and canvasH, which re-key the init effect and
                    // rebuild all platforms.
                    canvasH = size.height.toFloat()
                }
        ) {
            // Drawing reads playerX, playerY and worldOffset, which change every frame, so the
            // canvas redraws every frame.
            androidx.compose.foundation.Canvas(modifier = Modifier.fillMaxSize()) {
                // Platforms
                platforms.forEach { p ->
                    val screenY = p.y - worldOffset
                    // Platforms more than 40 px outside the visible area are skipped.
                    if (screenY + p.h < -40f || screenY > size.height + 40f) return@forEach
                    drawRoundRect(
                        color = Color(0xFFFF9800),
                        topLeft = Offset(p.x, screenY),
                        size = Size(p.w, p.h),
                        cornerRadius = CornerRadius(6f, 6f)
                    )
                    // Draw app icon bitmap on top of the platform (centered)
                    iconBitmaps.getOrNull(p.appIndex)?.let { bmp ->
                        val iconX = p.x + (p.w - iconSizePx) / 2f
                        // The icon is drawn horizontally centred and sitting 6 px above the
                        // platform's top edge; getOrNull skips drawing when no bitmap exists at
                        // that index.
                        val iconY = screenY - iconSizePx - 6f
                        drawImage(image = bmp, topLeft = Offset(iconX, iconY))
                    }
                }
                // Player
                val playerScreenY = playerY - worldOffset
                // The ball is drawn at the same world-to-canvas offset as the platforms.
                drawCircle(
                    color = Color(0xFF2196F3),
                    radius = playerRadius,
                    center = Offset(playerX, playerScreenY)
                )
            }
        }
    }
    
    /**
     * Circle character whose colour reflects its state: cyan when boosting, green when jumping,
     * blue otherwise. Boosting also adds three small trail dots.
     */
    @Composable
    private fun DoodlePlayer(
        modifier: Modifier = Modifier,
        isJumping: Boolean = false,
        isBoosting: Boolean = false
    ) {
        Box(
            modifier = modifier.size(60.dp),
            contentAlignment = Alignment.Center
        ) {
            // Character body
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            isBoosting -> Color(0xFF00BCD4)
                            isJumping -> Color(0xFF4CAF50)
                            else -> Color(0xFF2196F3)
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Eyes
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Left eye
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                    )
                    
                    // Right eye
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                    )
                }
            }
                
            // Boost effect
            if (isBoosting) {
                // Dot offsets are picked again on every recomposition, so the dots move each time
                // it redraws.
                repeat(3) {
                    Box(
                        modifier = Modifier
                            .offset(
                                x = Random.nextInt(-20, 20).dp,
                                y = Random.nextInt(20, 40).dp
                            )
                            .size(4.dp)
                            .clip(CircleShape)
                            .background(Color(0xFF00BCD4).copy(alpha = 0.7f))
                    )
                }
            }
        }
    }
    
    /**
     * Column of an optional app icon, a fixed 80×12 dp bar and the app name; the icon and the name
     * only appear when isAppPlatform is true and an app is given.
     */
    @Composable
    private fun Platform(
        modifier: Modifier = Modifier,
        isAppPlatform: Boolean = false,
        app: AppInfo? = null
    ) {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // App icon on platform
            if (isAppPlatform && app != null) {
                val appIconBitmap = AppIconUtils.rememberIconBitmap(
                    app = app,
                    size = 40.dp,
                    quality = AppIconUtils.IconQuality.HIGH
                )
                // Nothing is drawn until the bitmap is available, but the spacer below is still
                // added.
                appIconBitmap?.let { bmp ->
                    AppIconUtils.IconImageFromBitmap(
                        bitmap = bmp,
                        contentDescription = app.name,
                        config = AppIconUtils.AppIconConfig(
                            iconShape = AppIconUtils.IconShape.ROUNDED,
                            iconCornerRadius = 8.dp
                        ),
                        modifier = Modifier.size(40.dp)
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
            }
            
            // Platform
            Box(
                modifier = Modifier
                    .width(80.dp)
                    .height(12.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(
                        if (isAppPlatform) Color(0xFFFF9800)
                        else Color(0xFF4CAF50)
                    )
            )
            
            // App name
            if (isAppPlatform && app != null) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = app.name,
                    color = Color.White,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
    
    /**
     * Static card explaining the three controls: tilt, tap and shake.
     */
    @Composable
    private fun GameInstructions() {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = CARD_COLOR.copy(alpha = 0.7f))
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    InstructionItem(
                        icon = "📱",
                        title = "TILT",
                        subtitle = "to move"
                    )
                    InstructionItem(
                        icon = "👆",
                        title = "TAP",
                        subtitle = "to boost"
                    )
                    InstructionItem(
                        icon = "🤳",
                        title = "SHAKE",
                        subtitle = "to launch"
                    )
                }
            }
        }
    }
    
    /**
     * One control hint: an emoji over a bold accent title and a dimmed subtitle.
     */
    @Composable
    private fun InstructionItem(
        icon: String,
        title: String,
        subtitle: String
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = icon,
                fontSize = 20.sp
            )
            Text(
                text = title,
                color = ACCENT_COLOR,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = subtitle,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 10.sp
            )
        }
    }
    
    /**
     * Shows the live gravity x value and the shake intensity; the shake value is read when
     * LauncherUI recomposes, for example on a new accelerometer reading.
     */
    @Composable
    private fun SensorInfo(gravityData: SensorData, shakeIntensity: Float) {
        Card(
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = CARD_COLOR.copy(alpha = 0.5f))
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                SensorIndicator(
                    label = "Tilt",
                    value = gravityData.x,
                    color = Color(0xFF4CAF50)
                )
                SensorIndicator(
                    label = "Shake",
                    value = shakeIntensity,
                    color = Color(0xFFFF9800)
                )
            }
        }
    }
    
    /**
     * Circle opacity is |value| / 10, clamped to 0.2–1. For example, 9.81 gives 0.981, 0 gives 0.2
     * and 15 gives 1.
     */
    @Composable
    private fun SensorIndicator(
        label: String,
        value: Float,
        color: Color
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = label,
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 10.sp
            )
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(color.copy(alpha = (kotlin.math.abs(value) / 10f).coerceIn(0.2f, 1f))),
                contentAlignment = Alignment.Center
            ) {
                // String.format uses the default locale, so some locales show a decimal comma.
                Text(
                    text = String.format("%.1f", value),
                    color = Color.White,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
    
    /**
     * Full-screen message shown instead of the game when the user app list is empty.
     */
    @Composable
    private fun EmptyAppsMessage() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "🎮",
                fontSize = 64.sp,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            
            Text(
                text = "Aucune App à Lancer!",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            
            Text(
                text = "Installez des applications pour jouer",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 16.sp,
                modifier = Modifier.padding(top = 8.dp),
                textAlign = TextAlign.Center
            )
        }
    }
}
