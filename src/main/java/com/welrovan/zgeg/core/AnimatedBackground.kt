/*
 * Draws a full-screen animated backdrop with Compose. One infinite transition produces a progress
 * value that runs from 0 to 1 every 3000 ms and then restarts. The composable picks one of four
 * DrawScope helpers by effect type and passes them that progress value. Each helper first fills
 * the whole canvas and then works out its colors or positions from progress. Only the particle
 * effect also takes a count, and that count follows the measured frame rate.
 */
package com.welrovan.zgeg.core

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.welrovan.zgeg.BuildConfig
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

//  Animated background
@Composable
fun AnimatedBackground(
    modifier: Modifier = Modifier,
    effectType: BackgroundEffect = BackgroundEffect.GRADIENT_WAVE,
) {
    val infiniteTransition = rememberInfiniteTransition(label = "background")

    // Progress value in [0, 1] that drives every effect
    val animatedValue by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(3000, easing = LinearEasing), RepeatMode.Restart),
        label = "wave",
    )

    // In debug builds, lower the particle count when the measured FPS drops.
    val fps by PerfMonitor.fps
    // The value is recomputed only when fps changes. In debug builds, 40 fps gives 20 particles,
    // 50 fps gives 35 and 60 fps gives 50. Release builds always use 50.
    val particleCount = remember(fps) {
        if (BuildConfig.DEBUG) {
            when {
                fps < 45f -> 20
                fps < 58f -> 35
                else      -> 50
            }
        } else 50
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // `animatedValue` is read in the draw phase, so it only invalidates drawing.
        when (effectType) {
            BackgroundEffect.GRADIENT_WAVE  -> drawGradientWave(animatedValue)
            BackgroundEffect.PARTICLE_FIELD -> drawParticleField(animatedValue, particleCount)
            BackgroundEffect.COLOR_SHIFT    -> drawColorShift(animatedValue)
            BackgroundEffect.GEOMETRIC      -> drawGeometric(animatedValue)
        }
    }
}

private fun DrawScope.drawGradientWave(progress: Float) {
    // Alpha is 0.8 + 0.2·sin(2π·progress), so it stays within 0.6 to 1.0. At progress 0.25 it is
    // 1.0, and at 0.75 it is 0.6. All three colors share this alpha.
    val colors = listOf(
        Color(0xFF1A1A2E), Color(0xFF16213E), Color(0xFF0F3460)
    ).map { it.copy(alpha = sin(progress * PI * 2).toFloat() * 0.2f + 0.8f) }
    drawRect(brush = Brush.verticalGradient(colors), size = size)
}

private fun DrawScope.drawParticleField(progress: Float, count: Int) {
    drawRect(color = Color.Black, size = size)
    // The modulo wraps each particle back inside the canvas. For example, i = 2 at progress 0.5
    // gives x = 275 + 50 = 325, taken modulo the width.
    repeat(count) { i ->
        val x = (i * 137.5f + progress * 100) % size.width
        val y = (i * 200f   + progress * 150) % size.height
        // Each index is shifted by 0.1 rad of phase, so the particles fade out of step with one
        // another. The 0.3 factor caps alpha at 0.3.
        val a = (0.5 + 0.5 * sin(progress * 2 * PI + i * 0.1f)).toFloat()
        drawCircle(Color.White.copy(alpha = a * 0.3f), 2f, Offset(x, y))
    }
}

private fun DrawScope.drawColorShift(progress: Float) {
    // The hue goes all the way around the color wheel once per cycle. The low saturation and value
    // keep the fill near black.
    drawRect(color = Color.hsv((progress * 360f) % 360f, 0.3f, 0.1f), size = size)
}

private fun DrawScope.drawGeometric(progress: Float) {
    drawRect(color = Color.Black.copy(alpha = 0.9f), size = size)
    val cx = size.width / 2; val cy = size.height / 2
    // On a 1080×1920 canvas, the center is (540, 960) and the radius is 162.
    val radius = minOf(cx, cy) * 0.3f
    repeat(6) { i ->
        val a = (progress * 90 + i * 60) * PI / 180
        val x = cx + cos(a) * radius; val y = cy + sin(a) * radius
        drawCircle(Color.White.copy(alpha = 0.1f), 20f, Offset(x.toFloat(), y.toFloat()))
    }
}
