/*
 * Models one fading, moving dot: callers update it each frame, draw it into a Compose DrawScope,
 * and drop it once isDead reports life spent.
 */
package com.welrovan.zgeg.core

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.random.Random

// Particle system for visual effects
data class Particle(
    var x: Float,
    var y: Float,
    val type: ParticleType,
    private var life: Float = 1f,
    private val velocityX: Float = Random.nextFloat() * 200f - 100f,
    private val velocityY: Float = Random.nextFloat() * 200f - 100f,
    private val size: Float = Random.nextFloat() * 10f + 5f,
    private val color: Color = when (type) {
        ParticleType.SPARKLE -> Color.White
        /**
         * Green varies in 0.5–1 under full red, giving orange to yellow.
         */
        ParticleType.FIRE -> Color(1f, Random.nextFloat() * 0.5f + 0.5f, 0f)
        ParticleType.WATER -> Color(0f, Random.nextFloat() * 0.5f + 0.5f, 1f)
        ParticleType.MAGIC -> Color(Random.nextFloat(), 0f, 1f)
    }
) {
    fun update(deltaTime: Float) {
        x += velocityX * deltaTime
        y += velocityY * deltaTime
        // Life starts at 1, so a particle lasts one deltaTime unit in total.
        life -= deltaTime
    }

    fun draw(drawScope: DrawScope) {
        if (life > 0) {
            // At life 0.5 a size-10 dot draws half faded at radius 5.
            drawScope.drawCircle(
                color = color.copy(alpha = life.coerceIn(0f, 1f)),
                radius = size * life,
                center = Offset(x, y)
            )
        }
    }

    fun isDead() = life <= 0
}
