/*
 * Shows the apps from AppRepository as a looping row of glass specimen tubes filled with coloured
 * liquid, scrolled by tilting the device. LauncherUI starts the accelerometer and gravity sensors
 * and runs a 16 ms loop that turns the gravity x reading into a scroll velocity, with friction and
 * a pull toward the nearest tube. A smoothed copy of that velocity goes to each SpecimenTube,
 * where it tilts the liquid surface, sways the icon and sinks or lifts heavy and light icons. Each
 * app's traits, liquid colour and fill come from a Random seeded by its package name, and its icon
 * depth from its alphabetical rank. initialize must run before LauncherUI or cleanup, since both
 * use the lateinit fields it sets.
 */
package com.welrovan.zgeg.launchers.scientist

import android.graphics.BitmapFactory
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import com.welrovan.zgeg.core.SensorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * Holds the activity and the two managers set by initialize; LauncherUI reads the sensor manager's
 * gravity state and launches apps through the app manager.
 */
class ScientistLauncher : LauncherBase {

    companion object {

        /**
         * Per-app trait chances, each compared with one uniform draw in 0..1 from the
         * package-seeded Random, so 0.10 means about one app in ten; some of them are drawn only
         * when an earlier trait allows it.
         */
        private const val PROB_BUBBLES_FAST = 0.10f

        private const val PROB_BUBBLES_SLOW = 0.07f

        private const val PROB_BOBBING = 0.90f

        private const val PROB_HEAVY = 0.10f
        private const val PROB_LIGHT = 0.10f
        /**
         * Turns liquid velocity in px per frame into sway in dp: 20 × 0.25 gives 5 dp, before the
         * clamp to MAX_SWAY_OFFSET.
         */
        private const val SWAY_VELOCITY_FACTOR = 0.25f

        private const val PROB_BIO_LUMINESCENCE = 0.15f
        private const val PROB_STEAM = 0.07f
        private const val PROB_CONDENSATION = 0.02f
        private const val PROB_GLITCH = 0.06f
        private const val PROB_HEARTBEAT = 0.06f
        private const val PROB_PHASE_SHIFT = 0.05f
        private const val PROB_ACID = 0.06f
        private const val PROB_TESLA = 0.06f
        private const val PROB_RADIOACTIVE = 0.05f

        private val TUBE_WIDTH = 80.dp
        private val TUBE_HEIGHT = 240.dp
        private val APP_SPACING = 30.dp
        private val BELT_HEIGHT = 20.dp
        internal val ICON_SIZE = 52.dp
        private val ICON_CORNER_RADIUS = 12.dp

        /**
         * With a 52 dp icon these leave 87 dp above and 46 dp below, so icon centres are spread
         * over 240 − 87 − 46 = 107 dp of the tube by alphabetical rank.
         */
        private val MIN_TOP_SPACE = ICON_SIZE + 35.dp
        private val MIN_BOTTOM_SPACE = (ICON_SIZE / 2) + 20.dp

        private val MAX_SWAY_OFFSET = 10.dp
        private val BOB_AMPLITUDE = 3.dp

        /**
         * Share of the gap between scroll velocity and shown liquid velocity closed each frame: a
         * jump from 0 to 20 shows as 1 after one frame, so the liquid lags and keeps sloshing
         * after the scroll stops.
         */
        private const val LIQUID_VISCOSITY_FACTOR = 0.05f

        /**
         * Alpha of the liquid-coloured tint laid over the icon's pixels so it looks submerged.
         */
        private const val SUBMERGED_TINT_ALPHA = 0.35f

        /**
         * Gap kept between the liquid surface and the top of the icon at the peak of its bob; it
         * sets a floor on the fill ratio.
         */
        private val MIN_LIQUID_CLEARANCE = 25.dp
    }

    /**
     * Set only by initialize; every member that touches these fields needs that call to have run
     * first.
     */
    private lateinit var activity: ComponentActivity
    internal lateinit var sensorManager: SensorManager
    private lateinit var appManager: AppManager

    /**
     * Creates new managers bound to the given activity on each call.
     */
    override fun initialize(activity: ComponentActivity) {
        this.activity = activity
        this.appManager = AppManager(activity)
        this.sensorManager = SensorManager(activity)
    }

    override fun cleanup() {
        // Stops all sensors, including any that the composition's dispose callback has already
        // stopped.
        sensorManager.stopAllSensors()
    }

    /**
     * Built anew on every read.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Scientist Launcher",
            backgroundColor = Color(0xFF050505),
            usesSensors = true
        )

    /**
     * Per-frame constants of the scroll loop: velocity is multiplied by FRICTION every 16 ms,
     * SNAP_STRENGTH scales the pull toward the nearest slot, snapping starts only below
     * VELOCITY_THRESHOLD_FOR_SNAP px per frame, and gravity x readings within ±DEAD_ZONE push
     * nothing.
     */
    private val FRICTION = 0.90f
    private val SNAP_STRENGTH = 0.15f
    private val VELOCITY_THRESHOLD_FOR_SNAP = 3f
    private val DEAD_ZONE = 2.0f

    @Composable
    override fun LauncherUI() {
        // The whole screen follows these three repository flows and recomposes when any of them
        // emits.
        val apps by AppRepository.apps.collectAsState()
        val isLoading by AppRepository.isLoading.collectAsState()
        val isInitialized by AppRepository.isInitialized.collectAsState()

        // Asks the repository to load only while it is neither loaded nor loading; the
        // LaunchedEffect keyed on Unit runs once for as long as this branch stays composed.
        if (!isInitialized && !isLoading) {
            LaunchedEffect(Unit) {
                AppRepository.initialize(activity.applicationContext)
            }
        }

        if (!isLoading && apps.isNotEmpty()) {
            // Sensors run only while the carousel branch is composed; going back to loading or to
            // an empty list disposes the effect and stops them.
            DisposableEffect(Unit) {
                // Both sensors start together; only the gravity data is read in this class.
                sensorManager.startAccelerometer()
                sensorManager.startGravity()
                onDispose {
                    sensorManager.stopAllSensors()
                }
            }

            val context = LocalContext.current
            var backgroundBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
            // Decodes the background asset on the IO dispatcher; writing the state then recomposes
            // the Box so the image replaces the plain fill.
            LaunchedEffect(Unit) {
                withContext(Dispatchers.IO) {
                    try {
                        context.assets.open("science.jpg").use {
                            backgroundBitmap = BitmapFactory.decodeStream(it).asImageBitmap()
                        }
                    } catch (e: Exception) {
                        // Without the image the plain background fill is shown
                    }
                }
            }

            // Recomputed only when the app list changes; a package gets the same traits each time
            // because the seed depends only on its name.
            val appTraitsMap = remember(apps) {
                apps.associate { app ->
                    fun chance(rnd: Random, prob: Float): Boolean = rnd.nextFloat() < prob

                    // Traits are seeded by the package name, so each app keeps its look; the draw order matters
                    val rnd = Random(app.packageName.hashCode())
                    val isHeavy = chance(rnd, PROB_HEAVY)
                    // isLight is drawn only for apps that are not heavy, so the two never both
                    // hold; skipping that draw shifts every later trait's draw for heavy apps.
                    val isLight = if (!isHeavy) chance(rnd, PROB_LIGHT) else false
                    val hasBioLuminescence = rnd.nextFloat() < PROB_BIO_LUMINESCENCE
                    val hasBobbing = chance(rnd, PROB_BOBBING)
                    // Bio-luminescent apps never get bubbles or the radioactive glow, and because
                    // && short-circuits, no draw is used up in those cases.
                    val hasBubblesFast = !hasBioLuminescence && chance(rnd, PROB_BUBBLES_FAST)
                    val hasBubblesSlow = !hasBioLuminescence && chance(rnd, PROB_BUBBLES_SLOW)
                    val hasGlitch = chance(rnd, PROB_GLITCH)
                    val hasPhaseShift = chance(rnd, PROB_PHASE_SHIFT)
                    val hasRadioactiveGlow = !hasBioLuminescence && chance(rnd, PROB_RADIOACTIVE)
                    val hasSteam = chance(rnd, PROB_STEAM)
                    val hasMovingCondensation = chance(rnd, PROB_CONDENSATION)
                    val hasAcidCorrosion = chance(rnd, PROB_ACID)
                    val hasTeslaArcs = chance(rnd, PROB_TESLA)
                    val hasHeartbeat = chance(rnd, PROB_HEARTBEAT)
                    app.packageName to AppTraits(
                        hasBobbing = hasBobbing,
                        hasBubblesFast = hasBubblesFast,
                        hasBubblesSlow = hasBubblesSlow,
                        hasBioLuminescence = hasBioLuminescence,
                        hasRadioactiveGlow = hasRadioactiveGlow,
                        hasSteam = hasSteam,
                        hasMovingCondensation = hasMovingCondensation,
                        hasAcidCorrosion = hasAcidCorrosion,
                        hasTeslaArcs = hasTeslaArcs,
                        hasHeartbeat = hasHeartbeat,
                        hasDistortion = false,
                        hasPhaseShift = hasPhaseShift,
                        hasGlitch = hasGlitch,
                        isHeavy = isHeavy,
                        isLight = isLight
                    )
                }
            }
            // Position of each app in the list sorted by display name; it sets how deep the icon
            // sits in its tube.
            val appRankMap = remember(apps) {
                apps.sortedBy { it.name }
                    .mapIndexed { index, app -> app.packageName to index }.toMap()
            }

            // Reading the gravity state here recomposes on every sensor update.
            val gravity by sensorManager.gravityData
            val configuration = LocalConfiguration.current
            val density = LocalDensity.current

            val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
            val screenCenterPx = screenWidthPx / 2f

            // One slot is a tube plus its spacing: at density 2, (80 + 30) dp is 220 px, so five
            // apps span 1100 px before the row wraps.
            val itemWidthPx = with(density) { (TUBE_WIDTH + APP_SPACING).toPx() }
            val totalContentWidthPx = apps.size * itemWidthPx

            // velocity and scrollOffset are in px per frame and px; scrollOffset is kept within
            // 0..totalContentWidthPx and centeredAppIndex is the slot nearest the screen centre.
            var velocity by remember { mutableStateOf(0f) }
            var visualLiquidVelocity by remember { mutableStateOf(0f) }
            var scrollOffset by remember { mutableStateOf(0f) }
            var centeredAppIndex by remember { mutableStateOf(0) }

            val gravityX = gravity.x
            // Keyed on gravityX, so each new reading cancels and restarts this loop; the state it
            // updates is remembered and survives each restart.
            LaunchedEffect(gravityX) {
                while (true) {
                    val currentTilt = gravity.x
                    // Only tilt beyond the dead zone pushes: gravity x 5 gives an effective tilt
                    // of 3, a force of 75 and 3.75 added per frame, and with friction 0.9 velocity
                    // settles where v = 0.9 × (v + 3.75), at 33.75 px per frame.
                    if (currentTilt.absoluteValue > DEAD_ZONE) {
                        val effectiveTilt = if (currentTilt > 0) currentTilt - DEAD_ZONE else currentTilt + DEAD_ZONE
                        val inputForce = effectiveTilt * 25f
                        velocity += inputForce * 0.05f
                    }
                    val isDeviceFlat = currentTilt.absoluteValue <= DEAD_ZONE
                    // When flat and slow, velocity is pulled toward the nearest slot: an offset of
                    // 250 px with 220 px slots rounds to slot 1 at 220, so diff is −30 and
                    // velocity gains −4.5 before friction.
                    if (isDeviceFlat && velocity.absoluteValue < VELOCITY_THRESHOLD_FOR_SNAP) {
                        val currentScrollIndex = scrollOffset / itemWidthPx
                        val targetIndex = currentScrollIndex.roundToInt()
                        val targetOffset = targetIndex * itemWidthPx
                        val diff = targetOffset - scrollOffset
                        velocity += diff * SNAP_STRENGTH
                    }
                    // Friction comes after both forces, so the snap pull is damped and settles on
                    // the slot instead of swinging past it.
                    velocity *= FRICTION
                    scrollOffset += velocity
                    visualLiquidVelocity += (velocity - visualLiquidVelocity) * LIQUID_VISCOSITY_FACTOR
                    // Wrapping by the full content width lets scrolling loop past either end.
                    if (scrollOffset > totalContentWidthPx) scrollOffset -= totalContentWidthPx
                    else if (scrollOffset < 0) scrollOffset += totalContentWidthPx
                    // Slot i is centred when scrollOffset equals i × itemWidthPx, so rounding
                    // gives the centred slot; an offset near the full width rounds to apps.size
                    // and the modulo turns it into 0. The list is never empty in this branch, so
                    // the modulo never divides by zero.
                    val rawIndex = (scrollOffset / itemWidthPx).roundToInt()
                    var correctedIndex = rawIndex % apps.size
                    if (correctedIndex < 0) correctedIndex += apps.size
                    centeredAppIndex = correctedIndex
                    // About 60 passes per second; every physics constant above is tuned per pass.
                    delay(16)
                }
            }

            Box(
                modifier = Modifier.fillMaxSize().background(Color(0xFF050505)),
                contentAlignment = Alignment.TopStart
            ) {
                // The plain fill shows until the image arrives and stays if decoding failed.
                backgroundBitmap?.let {
                    Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } ?: Box(Modifier.fillMaxSize().background(Color(0xFF050505)))

                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    apps.forEachIndexed { i, app ->
                        val rawOffsetX = (i * itemWidthPx) - scrollOffset + screenCenterPx - (itemWidthPx / 2f)
                        var offsetX = rawOffsetX
                        if (offsetX < -itemWidthPx) offsetX += totalContentWidthPx
                        else if (offsetX > screenWidthPx + itemWidthPx) offsetX -= totalContentWidthPx

                        val appRank = appRankMap[app.packageName] ?: 0
                        // With a single app maxRank is 1, which avoids dividing by zero and puts
                        // that icon at the top of the play area.
                        val maxRank = if (apps.size > 1) apps.size - 1 else 1
                        val verticalPlayArea = TUBE_HEIGHT - MIN_TOP_SPACE - MIN_BOTTOM_SPACE
                        // Rank 0 sits 87 dp below the tube top and the last rank 194 dp; iconY
                        // restates this from the tube centre, −33 dp to 74 dp, because the icon
                        // box is centre-aligned.
                        val iconTargetYFromTop = MIN_TOP_SPACE + verticalPlayArea * (appRank.toFloat() / maxRank)
                        val iconY = iconTargetYFromTop - (TUBE_HEIGHT / 2)

                        // Never missing, because both maps are rebuilt from the same list as the
                        // one iterated here.
                        val traits = appTraitsMap[app.packageName]!!
                        // Only tubes near the screen are composed; the margin on the left is two
                        // slots wide and on the right one.
                        if (offsetX > -itemWidthPx * 2 && offsetX < screenWidthPx + itemWidthPx) {
                            Box(
                                modifier = Modifier
                                    .offset(x = with(density) { offsetX.toDp() })
                                    .align(Alignment.CenterStart)
                                    .graphicsLayer {
                                        // Turns each tube about a vertical axis by its distance
                                        // from the centre: a tube half a screen width to the right
                                        // has rel 0.5 and turns 27.5°; cameraDistance is given in
                                        // density-scaled units.
                                        val centerElem = offsetX + (itemWidthPx / 2f)
                                        val rel = (centerElem - screenCenterPx) / screenWidthPx
                                        rotationY = rel * 55f
                                        cameraDistance = 16f * density.density
                                    }
                            ) {
                                SpecimenTube(app, traits, visualLiquidVelocity, iconTargetYFromTop, iconY) {
                                    // Only the centred tube launches its app; taps on the side
                                    // tubes do nothing.
                                    if (i == centeredAppIndex) appManager.launchApp(app)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Shown while the repository loads and also whenever the app list is empty.
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF00FF00))
            }
        }
    }

    /**
     * Draws one tube in layers, in order: the first canvas (glass, liquid, back bubbles, trail,
     * glow) lies under the icon, and the second canvas (acid, front bubbles, steam, drops, arcs,
     * glass highlights) over it, with the label on top.
     */
    @Composable
    private fun SpecimenTube(
        app: AppInfo,
        traits: AppTraits,
        velocity: Float,
        iconYFromTopDp: Dp,
        iconOffsetDp: Dp,
        onClick: () -> Unit
    ) {
        val density = LocalDensity.current

        // Uses the same seed as the trait map, so the hue comes from the same first draw that
        // decided isHeavy: heavy apps, whose first draw is below 0.10, always get hues below 36°.
        // Bio-luminescent liquids skip the later draws and are set dark and saturated.
        val colorParams = remember(app.packageName) {
            val rnd = Random(app.packageName.hashCode())
            val h = rnd.nextFloat() * 360f
            val s = if (traits.hasBioLuminescence) 0.9f else 0.6f + (rnd.nextFloat() * 0.4f)
            val v = if (traits.hasBioLuminescence) 0.4f else 0.8f + (rnd.nextFloat() * 0.2f)
            Triple(h, s, v)
        }
        val liquidColor = remember(colorParams) {
            Color.hsv(colorParams.first, colorParams.second, colorParams.third)
        }

        // Fill the tube high enough that the liquid stays clear of the bobbing icon
        val liquidFillRatio = remember(app.packageName, iconYFromTopDp) {
            // baseFill also uses that first draw, so fill level and hue rise together. The icon
            // top minus the bob amplitude and clearance is the highest the surface may sit, which
            // as a fill ratio is a floor: for the top icon at 87 dp the limit is 61 − 3 − 25 = 33
            // dp and the floor (240 − 33) / 240 ≈ 0.86, above any baseFill; for the deepest icon
            // at 194 dp the floor is about 0.42, so baseFill (0.5 to 0.9) decides.
            with(density) {
                val rnd = Random(app.packageName.hashCode())
                val baseFill = 0.5f + rnd.nextFloat() * 0.4f
                val tubeHeightPx = TUBE_HEIGHT.toPx()
                val iconSizePx = ICON_SIZE.toPx()
                val iconTargetYPx = iconYFromTopDp.toPx()
                val amplitudePx = BOB_AMPLITUDE.toPx()
                val clearancePx = MIN_LIQUID_CLEARANCE.toPx()
                val iconTopPx = iconTargetYPx - (iconSizePx / 2)
                val minSafeYPx = iconTopPx - amplitudePx - clearancePx
                val maxSafeFill = (tubeHeightPx - minSafeYPx) / tubeHeightPx
                // The 0.98 cap applies after the floor, so it wins if the two conflict.
                baseFill.coerceAtLeast(maxSafeFill).coerceAtMost(0.98f)
            }
        }

        // Each animation is created only in its trait's branch; a package's traits stay the same,
        // so a tube takes the same branches on every composition. Bobbing swings between −3 and 3
        // dp, two seconds each way.
        val bobOffset = if (traits.hasBobbing) {
            val bobbing = rememberInfiniteTransition(label = "bobbing")
            bobbing.animateFloat(
                -BOB_AMPLITUDE.value, BOB_AMPLITUDE.value,
                infiniteRepeatable(tween(durationMillis = 2000, easing = LinearEasing), RepeatMode.Reverse),
                "float_val"
            ).value.dp
        } else 0.dp

        // A 15% pulse within the first 300 ms of each second, then a rest until the second ends.
        val beatScale = if (traits.hasHeartbeat) {
            val heartbeat = rememberInfiniteTransition(label = "heartbeat")
            heartbeat.animateFloat(
                1f, 1.15f,
                infiniteRepeatable(
                    keyframes {
                        durationMillis = 1000
                        1.0f at 0
                        1.15f at 150
                        1.0f at 300
                        1.0f at 1000
                    },
                    RepeatMode.Restart
                ), "beat"
            ).value
        } else 1f

        // Fades the icon between full and 30% opacity, 1.5 s each way.
        val phaseAlpha = if (traits.hasPhaseShift) {
            val phase = rememberInfiniteTransition(label = "phase")
            phase.animateFloat(
                1f, 0.3f,
                infiniteRepeatable(tween(durationMillis = 1500, easing = FastOutSlowInEasing), RepeatMode.Reverse),
                "alpha"
            ).value
        } else 1f

        var glitchOffsetX by remember { mutableStateOf(0f) }
        var glitchOffsetY by remember { mutableStateOf(0f) }
        var isGlitching by remember { mutableStateOf(false) }
        // A new random value in −1..1 dp on each recomposition, so this jitter moves only when
        // something else recomposes the tube.
        val phaseJitterX = if (traits.hasPhaseShift) (Random.nextFloat() * 2f - 1f) else 0f

        // Every 50 ms there is a 5% chance of a burst of one to three jolts, each up to ±10 dp
        // sideways and ±5 dp up or down, held 50 ms and then cleared for 100 ms; isGlitching turns
        // the icon tint red for the burst.
        if (traits.hasGlitch) {
            LaunchedEffect(Unit) {
                while (true) {
                    delay(50)
                    val triggerEnergy = Random.nextFloat() > 0.95f
                    if (triggerEnergy) {
                        isGlitching = true
                        repeat(Random.nextInt(1, 4)) {
                            glitchOffsetX = (Random.nextFloat() * 20f) - 10f
                            glitchOffsetY = (Random.nextFloat() * 10f) - 5f
                            delay(50)
                            glitchOffsetX = 0f; glitchOffsetY = 0f
                            delay(100)
                        }
                        isGlitching = false
                    }
                }
            }
        }

        // Heavy icons sink and light ones rise with speed, since positive y is down: |velocity| 5
        // moves them 10 dp, capped at 15 dp.
        val iconLiftOffset = when {
            traits.isHeavy -> (velocity.absoluteValue * 2f).coerceIn(0f, 15f).dp
            traits.isLight -> -(velocity.absoluteValue * 2f).coerceIn(0f, 15f).dp
            else -> 0.dp
        }

        // Velocity 20 gives 5 dp of sway; anything beyond ±40 meets the ±10 dp cap.
        val maxOffsetDp = MAX_SWAY_OFFSET.value
        val liquidDynamicOffset = velocity * SWAY_VELOCITY_FACTOR

        val baseOffset = liquidDynamicOffset.coerceIn(-maxOffsetDp, maxOffsetDp)
        val swayOffset = if (traits.hasDistortion) {
            (baseOffset + Random.nextFloat() * 4f - 2f).dp
        } else {
            baseOffset.dp
        }

        // Every icon displacement is summed in dp, then converted to px for the canvases, which
        // place it from the tube centre.
        val totalAppOffsetXDp = swayOffset + glitchOffsetX.dp + phaseJitterX.dp
        val totalAppOffsetYDp = iconOffsetDp + bobOffset + iconLiftOffset + glitchOffsetY.dp

        val totalAppOffsetX = with(density) { totalAppOffsetXDp.toPx() }
        val totalAppOffsetY = with(density) { totalAppOffsetYDp.toPx() }

        // Eight fast and four slow bubbles, made once per trait value with an unseeded Random, so
        // their layout differs between runs. x is a fraction of the tube width and y a fraction of
        // the liquid depth below the surface.
        val bubblesFast = remember(traits.hasBubblesFast) {
            if (!traits.hasBubblesFast) return@remember emptyList<Bubble>()
            List(8) {
                Bubble(
                    x = Random.nextFloat(),
                    y = Random.nextFloat(),
                    size = Random.nextFloat() * 4f + 2f,
                    speed = Random.nextFloat() * 0.5f + 0.2f
                )
            }
        }

        val bubblesSlow = remember(traits.hasBubblesSlow) {
            if (!traits.hasBubblesSlow) return@remember emptyList<Bubble>()
            List(4) {
                Bubble(
                    x = Random.nextFloat(),
                    y = Random.nextFloat(),
                    size = Random.nextFloat() * 8f + 4f,
                    speed = Random.nextFloat() * 0.1f + 0.05f
                )
            }
        }

        // State lists, so edits made by the loop below invalidate the canvases that draw them.
        val acidBubbles = remember(traits.hasAcidCorrosion) {
            mutableStateListOf<AcidBubble>()
        }
        val trailPoints = remember(traits.hasBioLuminescence) {
            mutableStateListOf<TrailPoint>()
        }
        // xOffset is a fraction of the width around the centre; yPos runs from 0 at the liquid
        // surface to 1 at the tube top.
        val steamParticles = remember(traits.hasSteam) {
            if (!traits.hasSteam) return@remember emptyList<Steam>()
            List(6) {
                Steam(
                    xOffset = (Random.nextFloat() - 0.5f) * 0.8f,
                    yPos = Random.nextFloat(),
                    sizeBase = Random.nextFloat() * 15f + 10f,
                    speed = 0.005f + Random.nextFloat() * 0.01f
                )
            }
        }
        // Drops move down the glass; y is a fraction of the whole tube height.
        val condensationDrops = remember(traits.hasMovingCondensation) {
            if (!traits.hasMovingCondensation) return@remember emptyList<MovingDrop>()
            List(10) {
                MovingDrop(
                    x = Random.nextFloat(),
                    y = Random.nextFloat(),
                    size = Random.nextFloat() * 3f + 1f,
                    speed = 0.001f + Random.nextFloat() * 0.005f
                )
            }
        }

        // Counts loop passes; any canvas that reads it redraws on each pass, and it also drives
        // the sine wobble of bubbles and steam.
        var tick by remember { mutableLongStateOf(0L) }
        // The loop outlives compositions, so it reads the icon's offset of the latest one.
        val latestAppOffset = rememberUpdatedState(Offset(totalAppOffsetX, totalAppOffsetY))
        // Keyed on Unit, so it runs once per tube for as long as the tube is composed; deltaT
        // assumes the 16 ms delay.
        LaunchedEffect(Unit) {
            var lastPhysicalX = 0f
            var lastPhysicalY = 0f
            while (true) {
                val (totalAppOffsetX, totalAppOffsetY) = latestAppOffset.value
                tick++
                val deltaT = 0.016f
                // A trail point is added once the icon has moved more than 10 px (distance squared
                // above 100) from the last one; the oldest is removed only when more than 50 exist
                // before adding, so up to 51 are kept.
                if (traits.hasBioLuminescence) {
                    val dx = totalAppOffsetX - lastPhysicalX
                    val dy = totalAppOffsetY - lastPhysicalY
                    val distSq = dx * dx + dy * dy
                    if (distSq > 100f) {
                        if (trailPoints.size > 50) trailPoints.removeAt(0)
                        trailPoints.add(TrailPoint(totalAppOffsetX, totalAppOffsetY, 1f))
                        lastPhysicalX = totalAppOffsetX
                        lastPhysicalY = totalAppOffsetY
                    }
                    // Each pass fades a point by 0.032, so it lasts about 31 passes, half a
                    // second; going backwards keeps removeAt from shifting points not yet visited.
                    // TrailPoint is immutable, so a faded point replaces the old one with copy,
                    // which also notifies the state list.
                    for (index in trailPoints.indices.reversed()) {
                        val newAlpha = trailPoints[index].alpha - (deltaT * 2f)
                        if (newAlpha <= 0) trailPoints.removeAt(index)
                        else trailPoints[index] = trailPoints[index].copy(alpha = newAlpha)
                    }
                }
                // Acid bubbles lose 0.024 life per pass, about 42 passes each; a new one appears
                // on 10% of passes while fewer than five exist, spread within half an icon of the
                // icon centre.
                if (traits.hasAcidCorrosion) {
                    acidBubbles.forEach { it.life -= deltaT * 1.5f }
                    acidBubbles.removeAll { it.life <= 0 }
                    if (Random.nextFloat() > 0.9f && acidBubbles.size < 5) {
                        val spreadPx = with(density) { ICON_SIZE.toPx() }
                        acidBubbles.add(AcidBubble(
                            xRel = totalAppOffsetX + (Random.nextFloat() - 0.5f) * spreadPx,
                            yRel = totalAppOffsetY + (Random.nextFloat() - 0.5f) * spreadPx,
                            size = (2f + Random.nextFloat() * 4f),
                            life = 1f
                        ))
                    }
                }
                delay(16)
            }
        }

        val jarWidth = TUBE_WIDTH
        val jarHeight = TUBE_HEIGHT

        val interactionSource = remember { MutableInteractionSource() }

        // The whole tube is the tap target, with no press indication.
        Box(
            modifier = Modifier
                .width(jarWidth)
                .height(jarHeight)
                .clickable(interactionSource = interactionSource, indication = null, onClick = { onClick() }),
            contentAlignment = Alignment.TopStart
        ) {

            Canvas(modifier = Modifier.fillMaxSize()) {
                val w = size.width
                val h = size.height
                val glass = Color(0xFF202530)
                val r2 = 12.dp.toPx()
                // Square top corners and a 12 dp rounded bottom; the same path clips the liquid so
                // it stays inside the glass.
                val containerPath = Path().apply {
                    addRoundRect(
                        RoundRect(Rect(0f, 0f, w, h),
                            topLeft = CornerRadius.Zero, topRight = CornerRadius.Zero,
                            bottomLeft = CornerRadius(r2, r2), bottomRight = CornerRadius(r2, r2))
                    )
                }
                drawPath(containerPath, glass.copy(alpha = 0.4f))

                clipPath(containerPath) {
                    // The surface is measured from the tube top: a fill of 0.75 of 240 dp puts it
                    // at 60 dp.
                    val liquidVisualHeight = h * liquidFillRatio
                    val liquidTopY = h - liquidVisualHeight
                    val rimUnderhang = 12.dp.toPx()
                    val maxTilt = 30f
                    // The surface tilts against scroll velocity: velocity 10 gives −15°, clamped
                    // to ±30°, turning about the centre of the 12 dp surface ellipse.
                    val tiltAngle = (-velocity * 1.5f).coerceIn(-maxTilt, maxTilt)
                    val holeCenterY = liquidTopY + (rimUnderhang / 2f)
                    val pivotPoint = Offset(w / 2, holeCenterY)

                    rotate(degrees = tiltAngle, pivot = pivotPoint) {
                        // The fill extends a tube width past each side and two tube heights down,
                        // giving the rotated fill room beyond the clip.
                        val fillLeft = -w
                        val fillWidth = w * 3
                        drawRect(liquidColor.copy(alpha = 0.85f), Offset(fillLeft, holeCenterY), Size(fillWidth, h * 2))
                        if (traits.hasBioLuminescence) {
                            // Trail points are stored relative to the tube centre, as the icon
                            // offsets they were taken from are.
                            trailPoints.forEach { pt ->
                                drawCircle(
                                    Color.Cyan.copy(alpha = 0.5f * pt.alpha),
                                    radius = 8.dp.toPx(),
                                    center = Offset((w / 2) + pt.x, (h / 2) + pt.y)
                                )
                            }
                        }
                        // Green glow centred on the icon and fading out over 0.9 tube widths.
                        if (traits.hasRadioactiveGlow) {
                            val centerX = w / 2 + totalAppOffsetX
                            val centerY = h / 2 + totalAppOffsetY
                            drawRect(
                                brush = Brush.radialGradient(
                                    colors = listOf(Color.Green.copy(alpha = 0.8f), Color.Transparent),
                                    center = Offset(centerX, centerY),
                                    radius = w * 0.9f
                                ),
                                topLeft = Offset(fillLeft, liquidTopY), size = Size(fillWidth, h * 2)
                            )
                        }

                        // The first half of each bubble list is drawn here, behind the icon; the
                        // second canvas draws the other half in front. Each draw moves a bubble up
                        // by speed × 0.05 of the liquid depth, and one that passes the surface
                        // restarts at the bottom at a new x.
                        if (traits.hasBubblesFast) {
                            val bubbles = bubblesFast.take(bubblesFast.size / 2)
                            bubbles.forEach { b ->
                                b.y -= b.speed * 0.05f
                                if (b.y < 0) { b.y = 1f; b.x = Random.nextFloat() }
                                // Sideways wobble of up to 5 px, phased by height so the bubbles
                                // do not sway in step.
                                val dx = sin(tick * 0.05f + b.y * 10) * 5
                                val drawX = (b.x * w) + dx
                                val drawY = holeCenterY + (b.y * liquidVisualHeight)
                                drawCircle(Color.White.copy(alpha = 0.4f), radius = b.size.dp.toPx(), center = Offset(drawX, drawY))
                            }
                        }

                        // Same as the fast bubbles, with a slower 2 px wobble and fainter white.
                        if (traits.hasBubblesSlow) {
                            val bubbles = bubblesSlow.take(bubblesSlow.size / 2)
                            bubbles.forEach { b ->
                                b.y -= b.speed * 0.05f
                                if (b.y < 0) { b.y = 1f; b.x = Random.nextFloat() }
                                val dx = sin(tick * 0.02f + b.y * 5) * 2
                                val drawX = (b.x * w) + dx
                                val drawY = holeCenterY + (b.y * liquidVisualHeight)
                                drawCircle(Color.White.copy(alpha = 0.2f), radius = b.size.dp.toPx(), center = Offset(drawX, drawY))
                            }
                        }

                        // The surface ellipse and its outline come last so they cover bubbles
                        // reaching the top.
                        drawOval(liquidColor.copy(alpha = 0.95f), Offset(0f, liquidTopY), Size(w, rimUnderhang))
                        drawOval(Color.White.copy(alpha = 0.25f), Offset(0f, liquidTopY), Size(w, rimUnderhang), style = Stroke(2.dp.toPx()))
                    }
                }
            }

            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(totalAppOffsetXDp, totalAppOffsetYDp)
                    .scale(beatScale)
                    .graphicsLayer {
                        // Offscreen compositing gives the icon its own layer, so the SrcAtop tint
                        // lands only on the icon's pixels and the phase alpha fades icon and tint
                        // together.
                        compositingStrategy = CompositingStrategy.Offscreen
                        this.alpha = phaseAlpha
                    }
                    .drawWithContent {
                        drawContent()
                        // Red during a glitch burst, otherwise the liquid's own colour.
                        val tintColor = if (isGlitching) Color.Red.copy(alpha = 0.5f) else liquidColor.copy(alpha = SUBMERGED_TINT_ALPHA)
                        drawRect(color = tintColor, blendMode = BlendMode.SrcAtop)
                    }
            ) {
                AppIconUtils.AppIcon(
                    app = app,
                    config = AppIconUtils.AppIconConfig(
                        iconSize = ICON_SIZE,
                        iconQuality = AppIconUtils.IconQuality.HIGH,
                        iconShape = AppIconUtils.IconShape.SQUIRCLE,
                        iconCornerRadius = ICON_CORNER_RADIUS
                    )
                )
            }

            // Front layer, drawn over the icon.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val w = size.width
                val h = size.height
                // Reading the tick makes the overlay redraw every frame
                tick
                val r2 = 12.dp.toPx()
                val tubeW = w
                val containerPath = Path().apply {
                    addRoundRect(
                        RoundRect(Rect(0f, 0f, tubeW, h),
                            topLeft = CornerRadius.Zero, topRight = CornerRadius.Zero,
                            bottomLeft = CornerRadius(r2, r2), bottomRight = CornerRadius(r2, r2))
                    )
                }
                clipPath(containerPath) {
                    val liquidH = h * liquidFillRatio
                    val liquidTopY = h - liquidH
                    val rimUnderhang = 12.dp.toPx()
                    // Repeats the first canvas's surface geometry so front particles share the
                    // same tilted frame as the liquid behind the icon.
                    val tiltAngle = (-velocity * 1.5f).coerceIn(-30f, 30f)
                    val holeCenterY = liquidTopY + (rimUnderhang / 2f)
                    rotate(degrees = tiltAngle, pivot = Offset(w / 2, holeCenterY)) {
                        if (traits.hasAcidCorrosion) {
                            // Offsets are from the tube centre, like the icon's.
                            acidBubbles.forEach { b ->
                                drawCircle(Color(0xFFDAF24E).copy(alpha = b.life), radius = b.size.dp.toPx(), center = Offset(w / 2 + b.xRel, h / 2 + b.yRel))
                            }
                        }

                        if (traits.hasBubblesFast) {
                            bubblesFast.drop(bubblesFast.size / 2).forEach { b ->
                                b.y -= b.speed * 0.05f
                                if (b.y < 0) { b.y = 1f; b.x = Random.nextFloat() }
                                val drawX = (b.x * w) + (5 * sin(tick * 0.05f + b.y * 10))
                                val drawY = holeCenterY + (b.y * liquidH)
                                drawCircle(Color.White.copy(alpha = 0.4f), radius = b.size.dp.toPx(), center = Offset(drawX, drawY))
                            }
                        }
                        if (traits.hasBubblesSlow) {
                            bubblesSlow.drop(bubblesSlow.size / 2).forEach { b ->
                                b.y -= b.speed * 0.05f
                                if (b.y < 0) { b.y = 1f; b.x = Random.nextFloat() }
                                val drawX = (b.x * w) + (sin(tick * 0.02f + b.y * 5) * 2)
                                val drawY = holeCenterY + (b.y * liquidH)
                                drawCircle(Color.White.copy(alpha = 0.2f), radius = b.size.dp.toPx(), center = Offset(drawX, drawY))
                            }
                        }
                        // A puff starts at the liquid surface and reaches the tube top at yPos 1,
                        // growing to twice its size and fading as it rises, with alpha capped at
                        // 0.4; at 0.005 to 0.015 per draw it rises in about 200 to 67 draws.
                        if (traits.hasSteam) {
                            steamParticles.forEach { p ->
                                p.yPos += p.speed
                                if (p.yPos > 1f) { p.yPos = 0f; p.xOffset = (Random.nextFloat() - 0.5f) * 0.8f }
                                val baseY = liquidTopY - (p.yPos * liquidTopY)
                                val centerX = w / 2 + (p.xOffset * w)
                                val wobble = sin(tick * 0.02f + p.yPos * 5) * 10.dp.toPx()
                                val drawX = centerX + wobble
                                val alpha = (1f - p.yPos).coerceIn(0f, 0.4f)
                                drawCircle(
                                    brush = Brush.radialGradient(colors = listOf(Color.White.copy(alpha = alpha), Color.Transparent), center = Offset(drawX, baseY), radius = p.sizeBase.dp.toPx() * (1f + p.yPos)),
                                    radius = p.sizeBase.dp.toPx() * (1f + p.yPos), center = Offset(drawX, baseY)
                                )
                            }
                        }
                    }
                }

                // Drops move outside the liquid clip and restart at the top with a new x after
                // passing the bottom; none are drawn in the rounded bottom's height.
                if (traits.hasMovingCondensation) {
                    condensationDrops.forEach { d ->
                        d.y += d.speed
                        if (d.y > 1f) { d.y = 0f; d.x = Random.nextFloat() }
                        val drawY = d.y * h
                        if (drawY < h - r2) drawCircle(Color.White.copy(alpha = 0.3f), radius = d.size.dp.toPx(), center = Offset(d.x * w, drawY))
                    }
                }

                // On about 15% of draws a two-segment arc runs from the tube's centre line at the
                // icon's height to one side wall, with its end within 50 px up or down and its
                // kink within 20 px.
                if (traits.hasTeslaArcs) {
                    if (Random.nextFloat() > 0.85f) {
                        val startX = w / 2
                        val startY = h / 2 + totalAppOffsetY
                        val endX = if (Random.nextBoolean()) 0f else w
                        val endY = startY + Random.nextInt(-50, 50)
                        val midX = (startX + endX) / 2
                        val midY = (startY + endY) / 2 + Random.nextInt(-20, 20)
                        val path = Path().apply {
                            moveTo(startX, startY); lineTo(midX, midY); lineTo(endX, endY)
                        }
                        drawPath(path, Color.Cyan, style = Stroke(width = 4f))
                        drawPath(path, Color.White, style = Stroke(width = 1.5f))
                    }
                }

                // Glass highlights: bright edges fading to clear in the middle, a dark opening
                // drawn half above the canvas top, and a gradient rim outline.
                drawPath(containerPath, brush = Brush.horizontalGradient(0f to Color.White.copy(alpha = 0.3f), 0.5f to Color.Transparent, 1f to Color.White.copy(alpha = 0.3f)))
                val rimHeight = 15.dp.toPx()
                drawOval(color = Color(0xFF101010).copy(alpha = 0.8f), topLeft = Offset(2f, (-rimHeight / 2) + 2f), size = Size(tubeW - 4f, rimHeight))
                val rimStroke = Stroke(width = 2.dp.toPx())
                drawOval(
                    brush = Brush.linearGradient(colors = listOf(Color.White.copy(alpha = 0.8f), Color.White.copy(alpha = 0.2f), Color.White.copy(alpha = 0.8f))),
                    topLeft = Offset(0f, -rimHeight / 2), size = Size(tubeW, rimHeight), style = rimStroke
                )
                drawPath(containerPath, Color.White.copy(alpha = 0.15f), style = Stroke(1.dp.toPx()))
            }

            // One-line name at the tube's foot, inset 4 dp on each side.
            Text(
                text = app.name,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 12.dp).width(jarWidth - 8.dp),
                color = Color.White.copy(alpha = 0.9f), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }

    /**
     * Particle records: AcidBubble, Steam, MovingDrop and Bubble are changed in place by the loop
     * or by draw passes, while TrailPoint is immutable and replaced with copy.
     */
    data class AcidBubble(var xRel: Float, var yRel: Float, var size: Float, var life: Float)
    data class TrailPoint(val x: Float, val y: Float, val alpha: Float)
    data class Steam(var xOffset: Float, var yPos: Float, var sizeBase: Float, var speed: Float)
    data class MovingDrop(var x: Float, var y: Float, var size: Float, var speed: Float)
    data class Bubble(var x: Float, var y: Float, var size: Float, var speed: Float)
}
