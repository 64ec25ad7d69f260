/*
 * Models one rising outlined bubble. update advances it by elapsed seconds, draw strokes it at its
 * current position, and isDead tells the caller when it has cleared the top edge.
 */
package com.welrovan.zgeg.core

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.sin
import kotlin.random.Random

data class Bubble(
    var x: Float,
    var y: Float,
    private val screenHeight: Float,
    private val size: Float = Random.nextFloat() * 30 + 10, // Size between 10 and 40
    private val speed: Float = Random.nextFloat() * 100 + 50, // Speed between 50 and 150
    private val wobbleSpeed: Float = Random.nextFloat() * 2 + 1,
    private val wobbleAmount: Float = Random.nextFloat() * 20 + 10,
    private var time: Float = 0f,
    private val color: Color = Color.White.copy(alpha = 0.3f)
) {
    fun update(deltaTime: Float) {
        time += deltaTime
        // y falls by speed times deltaTime, so the bubble rises; for example, 100 × 0.016 s gives
        // 1.6.
        y -= speed * deltaTime
        // Add a gentle horizontal wobble as the bubble rises
        x += sin(time * wobbleSpeed) * wobbleAmount * deltaTime
    }

    fun draw(drawScope: DrawScope) {
        drawScope.drawCircle(
            color = color,
            radius = size,
            center = Offset(x, y),
            style = Stroke(width = 2f)
        )
    }

    fun isDead(): Boolean {
        // The radius is used here so that a bubble counts as dead only once it is fully above the
        // top.
        return y < -size // Bubble is dead if it's off-screen top
    }
}
