/*
 * Draws animated lights for a slot machine. An unlit image fills the box, and the effect chosen by
 * `mode` is drawn on top of it. Most effects first draw a dim copy of the lit image at `minAlpha`.
 * They then draw a full copy clipped to a moving shape, such as a wedge, band, circle or strip.
 * The other effects change the alpha of a single lit copy instead. Timing comes either from an
 * infinite transition or from a `LaunchedEffect` loop that writes remembered state, and the draw
 * lambdas read that state each frame.
 */
package com.welrovan.zgeg.launchers.slot

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * The unlit image is drawn first and the effect is added after it in the same Box, so the effect
 * covers it. `minAlpha` is passed on as the dim level that each effect falls back to.
 */
@Composable
fun SlotMachineLights(
    width: Dp,
    height: Dp,
    offsetX: Dp,
    offsetY: Dp,
    mode: LightMode = LightMode.BLINKING,
    minAlpha: Float = 0.1f
) {
    // `size` fixes the box at width by height, and `offset` then moves where it is drawn by
    // offsetX and offsetY without changing that size.
    Box(modifier = Modifier.size(width, height).offset(x = offsetX, y = offsetY)) {
        // FillBounds stretches the image to the exact box bounds, ignoring its aspect ratio, so it
        // lines up with the lit image drawn over it.
        AsyncImage("file:///android_asset/slot/machine-lights-off.png", null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        when (mode) {
            LightMode.BLINKING -> BlinkingLights(minAlpha)
            LightMode.RADAR_SWEEP -> RadarSweepLights(minAlpha)
            LightMode.SHIMMER -> ShimmerLights(minAlpha)
            LightMode.PULSE_SWEEP -> PulseSweepLights(minAlpha)
            LightMode.CIRCULAR_REVEAL -> CircularRevealLights(minAlpha)
            LightMode.RANDOM_SPOTLIGHT -> RandomSpotlightLights(minAlpha)
            LightMode.VERTICAL_FILL_REVEAL -> VerticalFillRevealLights(minAlpha)
            LightMode.THEATRE_CURTAIN -> TheatreCurtainLights(minAlpha)
            LightMode.CHAOTIC_FLICKER -> ChaoticFlickerLights(minAlpha)
            LightMode.JACKPOT -> JackpotLights(minAlpha)
        }
    }
}

@Composable
private fun BlinkingLights(minAlpha: Float) {
    val transition = rememberInfiniteTransition(label = "lights_blink")
    // Alpha moves linearly from minAlpha to 1 in 800 ms and then back, so one full blink takes
    // 1600 ms.
    val pulseAlpha by transition.animateFloat(initialValue = minAlpha, targetValue = 1f, animationSpec = infiniteRepeatable(animation = tween(800, easing = LinearEasing), repeatMode = RepeatMode.Reverse), label = "lights_alpha")
    LightsImage(alpha = pulseAlpha)
}

@Composable
private fun RadarSweepLights(minAlpha: Float) {
    val transition = rememberInfiniteTransition(label = "lights_radar")
    // 0 to 720 degrees in 4000 ms is two turns per cycle: the first turn lights the wedge and the
    // second turn unlights it.
    val progress by transition.animateFloat(initialValue = 0f, targetValue = 720f, animationSpec = infiniteRepeatable(animation = tween(4000, easing = LinearEasing), repeatMode = RepeatMode.Restart), label = "radar_progress")

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = minAlpha)
        LightsImage(
            modifier = Modifier.drawWithContent {
                val center = Offset(size.width / 2, size.height / 2)
                // A radius equal to the longer side is larger than half the diagonal, so the wedge
                // reaches every corner of the box.
                val radius = maxOf(size.width, size.height)
                val animAngle = progress % 360f
                // First turn grows the lit wedge, second turn shrinks it from the leading edge
                val isOnCycle = progress < 360f
                // Example at progress 500: animAngle is 140, so start is 53 and sweep is 220. The
                // lit wedge keeps the same end angle as in the first turn, and the dark gap grows
                // behind the moving edge.
                val startAngle = if (isOnCycle) -87f else -87f + animAngle
                val sweepAngle = if (isOnCycle) animAngle else 360f - animAngle
                // At progress 0 the sweep is 0, so the clip is skipped and only the dim layer
                // shows. When progress is exactly 360 the second branch gives a full 360 sweep.
                if (sweepAngle > 0f) {
                    val path = Path().apply {
                        moveTo(center.x, center.y)
                        // With forceMoveTo false, the arc joins the line from the center, so the
                        // path closes as a pie wedge.
                        arcTo(Rect(center, radius), startAngleDegrees = startAngle, sweepAngleDegrees = sweepAngle, forceMoveTo = false)
                        lineTo(center.x, center.y)
                        close()
                    }
                    clipPath(path) { this@drawWithContent.drawContent() }
                }
            }
        )
    }
}

@Composable
private fun ShimmerLights(minAlpha: Float) {
    val transition = rememberInfiniteTransition(label = "lights_shimmer")
    // Both ends of the curve are set here, at 0 ms and 1000 ms, so the keyframes decide the
    // values. Alpha holds at minAlpha until 200 ms, peaks at 1 at 500 ms, is back at minAlpha by
    // 800 ms and holds there to 1000 ms.
    val shimmerAnim = keyframes<Float> {
        durationMillis = 1000
        minAlpha at 0
        minAlpha at 200
        1.0f at 500
        minAlpha at 800
        minAlpha at 1000
    }
    val pulseAlpha by transition.animateFloat(initialValue = minAlpha, targetValue = 1f, animationSpec = infiniteRepeatable(animation = shimmerAnim, repeatMode = RepeatMode.Restart), label = "shimmer_pulse")
    LightsImage(alpha = pulseAlpha)
}

@Composable
private fun PulseSweepLights(minAlpha: Float) {
    val transition = rememberInfiniteTransition(label = "lights_pulse_sweep")
    // 0 to 4 in 4000 ms gives the band one second for each of the four directions.
    val progress by transition.animateFloat(initialValue = 0f, targetValue = 4f, animationSpec = infiniteRepeatable(animation = tween(4000, easing = LinearEasing), repeatMode = RepeatMode.Restart), label = "pulse_sweep_progress")

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = minAlpha)
        LightsImage(
            modifier = Modifier.drawWithContent {
                // Integer part picks the direction (down, up, right, left), fraction is the position
                val direction = progress.toInt() % 4
                // Example at progress 2.3: direction is 2 and the fraction is 0.3. The band starts
                // at x = 0.3 × width and spans x - 50 to x + 150 pixels.
                val directionProgress = progress - direction
                val path = Path()
                when (direction) {
                    // Each band is 200 px thick, with 150 px ahead of the moving edge and 50 px
                    // behind it. Branches 1 and 3 mirror the offsets because those bands move up
                    // and left.
                    0 -> { val y = size.height * directionProgress; path.addRect(Rect(0f, y - 50f, size.width, y + 150f)) }
                    1 -> { val y = size.height * (1 - directionProgress); path.addRect(Rect(0f, y - 150f, size.width, y + 50f)) }
                    2 -> { val x = size.width * directionProgress; path.addRect(Rect(x - 50f, 0f, x + 150f, size.height)) }
                    3 -> { val x = size.width * (1 - directionProgress); path.addRect(Rect(x - 150f, 0f, x + 50f, size.height)) }
                }
                clipPath(path) { this@drawWithContent.drawContent() }
            }
        )
    }
}

@Composable
private fun CircularRevealLights(minAlpha: Float) {
    val transition = rememberInfiniteTransition(label = "lights_circular")
    // The radius factor goes to 1.3 and back with easing. Example: in a 400×300 box the peak
    // radius is 520 px, well past the 250 px half-diagonal, so the box is fully lit for a moment.
    val radiusProgress by transition.animateFloat(initialValue = 0f, targetValue = 1.3f, animationSpec = infiniteRepeatable(animation = tween(2500, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse), label = "circular_radius")

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = minAlpha)
        LightsImage(
            modifier = Modifier.drawWithContent {
                val center = Offset(size.width / 2, size.height / 2)
                val maxRadius = maxOf(size.width, size.height)
                val currentRadius = maxRadius * radiusProgress
                // At factor 0 the oval would be empty, so the clip is skipped and only the dim
                // layer is drawn.
                if (currentRadius > 0) {
                    val path = Path().apply { addOval(Rect(center = center, radius = currentRadius)) }
                    clipPath(path) { this@drawWithContent.drawContent() }
                }
            }
        )
    }
}

@Composable
private fun RandomSpotlightLights(minAlpha: Float) {
    // The center is kept as fractions of the box and scaled to pixels at draw time, so it stays
    // valid if the size changes.
    var centerOffset by remember { mutableStateOf(Offset(0.5f, 0.5f)) }
    var scale by remember { mutableStateOf(0f) }

    // The loop starts once and runs until this composable leaves composition, which cancels it.
    // Each pass picks a new random center before the spotlight grows.
    LaunchedEffect(Unit) {
        while (true) {
            centerOffset = Offset(Random.nextFloat(), Random.nextFloat())
            // `animate` suspends until it finishes, so the grow step (0 to 1.1) and the shrink
            // step (0.8 to 0) run one after the other, one second each.
            animate(initialValue = 0f, targetValue = 1.1f, animationSpec = tween(1000, easing = FastOutSlowInEasing)) { v, _ -> scale = v }
            animate(initialValue = 0.8f, targetValue = 0f, animationSpec = tween(1000, easing = FastOutSlowInEasing)) { v, _ -> scale = v }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = minAlpha)
        LightsImage(
            modifier = Modifier.drawWithContent {
                val center = Offset(centerOffset.x * size.width, centerOffset.y * size.height)
                val maxRadius = maxOf(size.width, size.height)
                val currentRadius = maxRadius * scale
                if (currentRadius > 0) {
                    val path = Path().apply { addOval(Rect(center = center, radius = currentRadius)) }
                    clipPath(path) { this@drawWithContent.drawContent() }
                }
            }
        )
    }
}

@Composable
private fun VerticalFillRevealLights(minAlpha: Float) {
    // Together the two fractions mark the top and bottom of the lit band, as shares of the height.
    var startFraction by remember { mutableStateOf(0f) }
    var endFraction by remember { mutableStateOf(0f) }

    LaunchedEffect(Unit) {
        while (true) {
            // Both values reset to 0, so the band is empty at the start of each pass.
            startFraction = 0f
            endFraction = 0f
            // The bottom edge fills down over 1200 ms. The box then stays fully lit for 3 s before
            // the top edge follows down and empties it.
            animate(initialValue = 0f, targetValue = 1f, animationSpec = tween(1200, easing = LinearOutSlowInEasing)) { v, _ -> endFraction = v }
            delay(3000)
            animate(initialValue = 0f, targetValue = 1f, animationSpec = tween(1200, easing = LinearOutSlowInEasing)) { v, _ -> startFraction = v }
            delay(500)
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = minAlpha)
        LightsImage(
            modifier = Modifier.drawWithContent {
                // When the edges meet, as at 0/0 or 1/1, nothing is drawn and only the dim layer
                // shows.
                if (endFraction > startFraction) {
                    val path = Path()
                    path.addRect(Rect(0f, size.height * startFraction, size.width, size.height * endFraction))
                    clipPath(path) { this@drawWithContent.drawContent() }
                }
            }
        )
    }
}

@Composable
private fun TheatreCurtainLights(minAlpha: Float) {
    val transition = rememberInfiniteTransition(label = "lights_curtain")
    val progress by transition.animateFloat(initialValue = 0f, targetValue = 1f, animationSpec = infiniteRepeatable(animation = tween(1500, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse), label = "curtain_progress")

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = minAlpha)
        LightsImage(
            modifier = Modifier.drawWithContent {
                val halfWidth = size.width / 2
                // Example at width 400 and progress 0.5: halfWidth is 200 and clipWidth is 100.
                // The two rects cover 100..200 and 200..300, so the lit strip opens outward from
                // the middle.
                val clipWidth = progress * halfWidth
                val path = Path().apply {
                    addRect(Rect(left = halfWidth - clipWidth, top = 0f, right = halfWidth, bottom = size.height))
                    addRect(Rect(left = halfWidth, top = 0f, right = halfWidth + clipWidth, bottom = size.height))
                }
                clipPath(path) { this@drawWithContent.drawContent() }
            }
        )
    }
}

@Composable
private fun ChaoticFlickerLights(minAlpha: Float) {
    // The lights start fully lit, and this effect draws no separate dim layer.
    var currentAlpha by remember { mutableStateOf(1f) }

    LaunchedEffect(Unit) {
        while (true) {
            val roll = Random.nextFloat()
            // About 2% of rolls drop to minAlpha and about 5% pick a value between minAlpha and
            // minAlpha + 0.5. The rest, about 93%, stay at full alpha.
            currentAlpha = when {
                roll > 0.98f -> minAlpha
                roll > 0.93f -> minAlpha + (Random.nextFloat() * 0.5f)
                else -> 1f
            }
            // The upper bound is exclusive, so each state lasts 20 to 99 ms.
            delay(Random.nextLong(20, 100))
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = currentAlpha)
    }
}

@Composable
private fun JackpotLights(minAlpha: Float) {
    val transition = rememberInfiniteTransition(label = "lights_jackpot")
    // Hue and sweep share one transition and one 3000 ms period. The colour therefore goes round
    // the hue circle once per four-direction sweep, with 750 ms per direction.
    val hueShift by transition.animateFloat(initialValue = 0f, targetValue = 360f, animationSpec = infiniteRepeatable(animation = tween(3000, easing = LinearEasing), repeatMode = RepeatMode.Restart), label = "jackpot_hue")
    // Reading hueShift here during composition recomposes this function as the hue changes, and
    // the key rebuilds the tint each time.
    val rainbowTint = remember(hueShift) { Color.hsv(hue = hueShift, saturation = 1.0f, value = 1.0f) }
    val progress by transition.animateFloat(initialValue = 0f, targetValue = 4f, animationSpec = infiniteRepeatable(animation = tween(3000, easing = LinearEasing), repeatMode = RepeatMode.Restart), label = "jackpot_sweep_progress")

    Box(modifier = Modifier.fillMaxSize()) {
        LightsImage(alpha = minAlpha)
        LightsImage(
            modifier = Modifier.drawWithContent {
                val direction = progress.toInt() % 4
                val directionProgress = progress - direction
                val path = Path()
                when (direction) {
                    // This is the same moving band as the pulse sweep, but faster and tinted.
                    0 -> { val y = size.height * directionProgress; path.addRect(Rect(0f, y - 50f, size.width, y + 150f)) }
                    1 -> { val y = size.height * (1 - directionProgress); path.addRect(Rect(0f, y - 150f, size.width, y + 50f)) }
                    2 -> { val x = size.width * directionProgress; path.addRect(Rect(x - 50f, 0f, x + 150f, size.height)) }
                    3 -> { val x = size.width * (1 - directionProgress); path.addRect(Rect(x - 150f, 0f, x + 50f, size.height)) }
                }
                clipPath(path) { this@drawWithContent.drawContent() }
            },
            alpha = 1f,
            tint = rainbowTint
        )
    }
}

@Composable
private fun LightsImage(modifier: Modifier = Modifier, alpha: Float = 1f, tint: Color? = null) {
    // The caller's modifier comes first in the chain, so a clip from drawWithContent applies to
    // the stretched, alpha-faded image. A non-null tint becomes ColorFilter.tint, whose default
    // SrcIn blend recolours the opaque pixels.
    AsyncImage(
        model = "file:///android_asset/slot/machine-lights.png",
        contentDescription = "Slot Machine Lights",
        modifier = modifier.fillMaxSize().alpha(alpha),
        contentScale = ContentScale.FillBounds,
        colorFilter = tint?.let { ColorFilter.tint(it) }
    )
}
