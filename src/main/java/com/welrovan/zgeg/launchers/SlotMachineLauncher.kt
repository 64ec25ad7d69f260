/*
 * Shows the user's apps as slot machine reels that spin at random, and launches the app the user
 * taps. initialize must run before LauncherUI, because LauncherUI reads both manager fields.
 * LauncherUI keeps the state: app list, reels, reel animation states, spin flag, light mode and
 * jackpot flag. It wires spin, app-tap and debug handlers to SlotMachineLayout. SlotMachineLayout
 * fits the machine to the screen and stacks the wallpaper, reels, lights, artwork and spin button.
 * A completed spin whose three results share a package name turns on jackpot lights and makes the
 * spin button bounce around the screen.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.WallpaperManager
import com.welrovan.zgeg.launchers.slot.LightMode
import com.welrovan.zgeg.launchers.slot.SlotConstants
import com.welrovan.zgeg.launchers.slot.SlotMachineDisplay
import com.welrovan.zgeg.launchers.slot.SlotMachineLights
import com.welrovan.zgeg.launchers.slot.SlotWheel
import com.welrovan.zgeg.launchers.slot.SpinButton
import com.welrovan.zgeg.launchers.slot.WheelState
import com.welrovan.zgeg.launchers.slot.canSpin
import com.welrovan.zgeg.launchers.slot.createSlotWheels
import com.welrovan.zgeg.launchers.slot.createWheelStates
import com.welrovan.zgeg.launchers.slot.startSpinAnimation
import kotlin.random.Random

class SlotMachineLauncher : LauncherBase {
    /**
     * Both fields are lateinit, so reading them before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appManager: AppManager
    private lateinit var wallpaperManager: WallpaperManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
        wallpaperManager = WallpaperManager(activity)
    }

    /**
     * The getter builds a new LauncherConfig on every read.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Slot Machine Launcher",
            backgroundColor = SlotConstants.BACKGROUND_COLOR
        )

    @Composable
    override fun LauncherUI() {
        // The user app list is read only on first composition and then remembered.
        val availableApps = remember { mutableStateOf(appManager.getUserApps()) }
        val isSpinning = remember { mutableStateOf(false) }
        val coroutineScope = rememberCoroutineScope()
        val density = LocalDensity.current

        // Keyed on the app list, so the reels are rebuilt only when that list changes.
        val slotWheels = remember(availableApps.value) {
            createSlotWheels(availableApps.value, SlotConstants.NUMBER_OF_WHEELS)
        }
        // This has no key, so reel animation states survive a rebuild of slotWheels.
        val wheelStates = remember { createWheelStates(SlotConstants.NUMBER_OF_WHEELS) }
        // One slot per wheel; null means that wheel has no result yet.
        val spinResults = remember { mutableStateOf<List<AppInfo?>>(List(SlotConstants.NUMBER_OF_WHEELS) { null }) }
        // This runs on every recomposition of LauncherUI.
        val effectiveWallpaper = wallpaperManager.getEffectiveWallpaper(
            LauncherFactory.LauncherType.SLOT_MACHINE,
            false
        )

        val lightMode = remember { mutableStateOf<LightMode>(LightMode.BLINKING) }
        val isJackpot = remember { mutableStateOf(false) }

        // The lambda reads the MutableState holders, not captured values, so each click sees the
        // current spinning flag and app list; the lambda is recreated only when one of the four
        // keys changes.
        val handleSpinClick = remember(coroutineScope, wheelStates, slotWheels, density) {
            {
                // A click does nothing unless canSpin accepts the current spinning flag and app
                // list.
                if (canSpin(isSpinning.value, availableApps.value)) {
                    // Setting this to false changes the LaunchedEffect key in the layout, which
                    // cancels any running jackpot bounce.
                    isJackpot.value = false

                    // JACKPOT is left out of the random pick, so jackpot lights appear only after
                    // a matching spin or the debug jackpot button.
                    val availableModes = LightMode.entries.filter { it != LightMode.JACKPOT }
                    // The mode is picked uniformly from all entries except JACKPOT.
                    lightMode.value = availableModes[Random.nextInt(availableModes.size)]

                    // Set before the animation starts so that handleAppClick ignores app taps
                    // while the reels move.
                    isSpinning.value = true
                    startSpinAnimation(
                        coroutineScope = coroutineScope,
                        wheelStates = wheelStates,
                        slotWheels = slotWheels,
                        density = density,
                        onSpinComplete = { results ->
                            spinResults.value = results
                            isSpinning.value = false

                            // Jackpot when all three wheels stop on the same app
                            if (results.size == SlotConstants.NUMBER_OF_WHEELS &&
                                results.all { it != null } &&
                                results[0]?.packageName == results[1]?.packageName &&
                                results[1]?.packageName == results[2]?.packageName
                            ) {
                                // Example: packages A, A, A give a jackpot; A, A, B do not. The
                                // null check stops three null results from matching each other.
                                isJackpot.value = true
                                lightMode.value = LightMode.JACKPOT
                            }
                        }
                    )
                }
            }
        }

        // Keyed on the launcher instance; a tap launches the app only when no spin is running.
        val handleAppClick =
            remember(this) {
                { app: AppInfo ->
                    if (!isSpinning.value) {
                        appManager.launchApp(app)
                    }
                }
            }

        // Sets the jackpot state directly without a spin; the state holders are stable, so no
        // remember keys are needed.
        val handleDebugJackpotClick = remember {
            {
                isJackpot.value = true
                lightMode.value = LightMode.JACKPOT
            }
        }

        // Plain values are passed down, so the layout recomposes whenever spinning, jackpot or
        // light mode changes.
        SlotMachineLayout(
            isSpinning = isSpinning.value,
            isJackpot = isJackpot.value,
            slotWheels = slotWheels,
            wheelStates = wheelStates,
            effectiveWallpaper = effectiveWallpaper,
            lightMode = lightMode.value,
            onSpinClicked = handleSpinClick,
            onAppSelected = handleAppClick,
            onDebugJackpot = handleDebugJackpotClick
        )
    }
}

/**
 * Lays out the slot machine: wallpaper, reels, machine artwork, spin button and debug jackpot button.
 */
@Composable
private fun SlotMachineLayout(
    isSpinning: Boolean,
    isJackpot: Boolean,
    slotWheels: List<SlotWheel>,
    wheelStates: List<MutableState<WheelState>>,
    effectiveWallpaper: WallpaperManager.Wallpaper?,
    lightMode: LightMode,
    onSpinClicked: () -> Unit,
    onAppSelected: (AppInfo) -> Unit,
    onDebugJackpot: () -> Unit
) {
    // BoxWithConstraints exposes maxWidth and maxHeight, which size the machine and place the
    // bounce path.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(SlotConstants.BACKGROUND_COLOR)
    ) {
        val screenWidth = maxWidth
        val screenHeight = maxHeight

        // Fit the machine into 95% of the limiting screen dimension
        val screenAspect = screenWidth / screenHeight
        val machineAspect = SlotConstants.MACHINE_ASPECT_RATIO

        val machineWidth: Dp
        val machineHeight: Dp

        // Example: a 400x800dp screen has aspect 0.5. For a machine aspect of 0.6 the width
        // limits, so width is 380dp and height is about 633dp. A wider screen is limited by height
        // instead.
        if (screenAspect > machineAspect) {
            machineHeight = screenHeight * 0.95f
            machineWidth = machineHeight * machineAspect
        } else {
            machineWidth = screenWidth * 0.95f
            machineHeight = machineWidth / machineAspect
        }

        // Center the machine, moving 50dp up
        val machineOffsetX = (screenWidth - machineWidth) / 2
        // For the 800dp-tall example, (800 - 633) / 2 - 50 gives about 33.5dp. The clamp keeps the
        // machine from leaving the top when the vertical gap is under 100dp.
        val machineOffsetY = ((screenHeight - machineHeight) / 2 - 50.dp).coerceAtLeast(0.dp)

        // 1. Wallpaper Background - works for both image and solid color
        when (val wp = effectiveWallpaper) {
            is WallpaperManager.Wallpaper.Image -> {
                // Coil loads the image URI, and Crop fills the whole screen without distortion.
                coil.compose.AsyncImage(
                    model = wp.uri,
                    contentDescription = "Background wallpaper",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            is WallpaperManager.Wallpaper.SolidColor -> {
                // Color(Int) reads colorInt as a packed ARGB value.
                Box(modifier = Modifier.fillMaxSize().background(Color(wp.colorInt)))
            }
            else -> {
                // Fallback handled by BACKGROUND_COLOR from surrounding Box
            }
        }

        // Container for Z-indexing: Reels (Bottom) -> Machine (Top).
        // Stays invisible until the machine artwork has loaded.
        var isMachineLoaded by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }

        // Alpha 0 hides the reels, lights, artwork and buttons together until the artwork's
        // onSuccess sets isMachineLoaded. Children are drawn in order, so later ones paint over
        // earlier ones.
        Box(modifier = Modifier.fillMaxSize().alpha(if (isMachineLoaded) 1f else 0f)) {
            // 2. Slot Machine Display (Reels) - Rendered BEHIND the machine art
            SlotMachineDisplay(
                wheels = slotWheels,
                wheelStates = wheelStates,
                isSpinning = isSpinning,
                onAppSelected = onAppSelected,
                machineWidth = machineWidth,
                machineHeight = machineHeight,
                machineOffsetX = machineOffsetX,
                machineOffsetY = machineOffsetY
            )

            // Subtle ambient brightness overlay (machine light mode ON)
            SlotMachineLights(
                width = machineWidth,
                height = machineHeight,
                offsetX = machineOffsetX,
                offsetY = machineOffsetY,
                mode = lightMode,
                minAlpha = SlotConstants.LIGHTS_MIN_ALPHA
            )

            // 3. Slot Machine Artwork
            coil.compose.AsyncImage(
                model = "file:///android_asset/slot/machine.png",
                contentDescription = "Slot Machine",
                modifier = Modifier
                    .size(machineWidth, machineHeight)
                    .offset(x = machineOffsetX, y = machineOffsetY),
                onSuccess = { isMachineLoaded = true },
                contentScale = ContentScale.FillBounds
            )

            // 4. Spin Button
            val machineBottom = machineOffsetY + machineHeight
            // The button sits below the machine's bottom edge by a fraction of machine height. For
            // example, a 633dp height and a 0.05 margin give about 31.7dp.
            val spinButtonY = machineBottom + (machineHeight * SlotConstants.SPIN_BUTTON_TOP_MARGIN)

            // Jackpot bounce offsets of the spin button
            var bounceOffsetX by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(0.dp) }
            // These offsets are added to the button's resting position and are changed only by the
            // jackpot loop below.
            var bounceOffsetY by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(0.dp) }

            // The effect restarts whenever isJackpot changes. While it is true, the loop runs
            // until the key changes or the layout leaves composition, and either event cancels it.
            androidx.compose.runtime.LaunchedEffect(isJackpot) {
                if (isJackpot) {
                    // Each X jump is 300dp times 0.9 to 2.2 (k from 0 to 13, steps of 0.1), so
                    // 270dp to 660dp. Y targets are 0 or 40% of screen height upward, or 10%
                    // downward for the last entry.
                    val baseJumpX = 300.dp
                    // Candidate jumps as (x, y) offsets from the button's resting position
                    val directions = listOf(
                        { baseJumpX * (0.9f + (0..13).random() * 0.1f) to if ((0..1).random() == 0) 0.dp else -screenHeight * 0.4f } ,         // Right and Down
                        { baseJumpX * (0.9f + (0..13).random() * 0.1f) to -screenHeight * 0.4f },        // Right and Up
                        { -baseJumpX * (0.9f + (0..13).random() * 0.1f) to -screenHeight * 0.4f },       // Left and Up
                        { -baseJumpX * (0.9f + (0..13).random() * 0.1f) to (screenHeight / 10f) } ,        // Left and Down
                    )

                    // The first jump starts from the resting position.
                    var fromX = 0.dp
                    var fromY = 0.dp

                    // The loop has no exit of its own; only cancellation thrown from the suspended
                    // animate call ends it.
                    while (true) {
                        // random() picks a lambda and the extra () calls it, so the random factors
                        // are drawn fresh on every jump.
                        val nextDir = directions.random()()
                        val toX = nextDir.first
                        val toY = nextDir.second

                        // Duration grows with the distance travelled
                        val distance = kotlin.math.sqrt(
                            ((toX - fromX).value * (toX - fromX).value + (toY - fromY).value * (toY - fromY).value).toDouble()
                        ).toFloat()

                        // Example: a jump from (0, 0) to (300, -320) covers about 438.6dp. 438.6 /
                        // 1500 * 700 ≈ 204.7, so the duration is 704 ms. Every jump takes at least
                        // 500 ms.
                        val duration = (500 + ((distance / 1500f) * 700)).toInt()

                        val tweenSpec = androidx.compose.animation.core.tween<Float>(
                            durationMillis = duration,
                            easing = androidx.compose.animation.core.LinearEasing
                        )

                        // The callback interpolates from these copies; fromX and fromY are updated
                        // only after animate returns.
                        val startX = fromX
                        val startY = fromY
                        // animate suspends until the fraction reaches 1. On each frame the offsets
                        // move linearly, so a fraction of 0.5 puts the button at the midpoint of
                        // the jump.
                        androidx.compose.animation.core.animate(
                            initialValue = 0f,
                            targetValue = 1f,
                            animationSpec = tweenSpec
                        ) { fraction, _ ->
                            bounceOffsetX = startX + (toX - startX) * fraction
                            bounceOffsetY = startY + (toY - startY) * fraction
                        }
                        // The next jump starts where this one ended, so the path has no jumps back
                        // to rest.
                        fromX = toX
                        fromY = toY
                    }
                }
            }

            // Subtracting 130dp and halving centers a 130dp-wide box horizontally before the
            // bounce offset is added.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(
                        x = ((screenWidth - 130.dp) / 2) + bounceOffsetX,
                        y = spinButtonY + bounceOffsetY
                    )
            ) {
                // isEnabled is false only when every wheel has an empty app list.
                SpinButton(
                    isSpinning = isSpinning,
                    isEnabled = slotWheels.any { it.apps.isNotEmpty() },
                    onClick = onSpinClicked
                )
            }

            // Testing/Debug Jackpot Button
            androidx.compose.material3.Button(
                onClick = onDebugJackpot,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(16.dp)
                    .size(40.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = Color.Yellow),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp)
            ) {
                // The icon is the platform's built-in play drawable, tinted black, on the yellow
                // 40dp button in the top-left corner.
                androidx.compose.material3.Icon(
                    painter = androidx.compose.ui.res.painterResource(id = android.R.drawable.ic_media_play),
                    contentDescription = "Jackpot Test",
                    tint = Color.Black,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}
