package com.welrovan.zgeg.core

import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.random.Random

/**
 * A simple particle and bubble effects system.
 */
class VisualEffectsManager {
    private val particles = mutableListOf<Particle>()
    private val bubbles   = mutableListOf<Bubble>()

    /**
     * Spawn particles at a specific coordinate.
     *
     * @param count  Number of particles to spawn.
     * @param x      X coordinate to spawn at.
     * @param y      Y coordinate to spawn at.
     * @param type   The visual style of the particle.
     */
    fun addParticles(count: Int, x: Float, y: Float, type: ParticleType = ParticleType.SPARKLE) {
        repeat(count) {
            // Spawn positions are scattered in [-50, 50) on each axis around the given point; a
            // count of zero or less adds nothing.
            particles.add(Particle(
                x = x + Random.nextFloat() * 100f - 50f,
                y = y + Random.nextFloat() * 100f - 50f,
                type = type
            ))
        }
    }

    /**
     * Add bubbles starting just below the bottom of the screen.
     */
    fun addBubbles(count: Int, screenWidth: Float, screenHeight: Float) {
        repeat(count) {
            // Bubbles start with y in [screenHeight, screenHeight + 200), so they begin off the
            // bottom edge.
            bubbles.add(Bubble(
                x = Random.nextFloat() * screenWidth,
                y = screenHeight + Random.nextFloat() * 200f,
                screenHeight = screenHeight
            ))
        }
    }

    /**
     * Update logic for all active visual effects.
     *
     * Particles that reach their end-of-life are removed from the active list.
     *
     * @param deltaTime Time elapsed since the last frame.
     */
    fun update(deltaTime: Float) {
        // Each effect is updated inside the predicate before isDead() is read, so it advances once
        // per frame and is dropped in the same frame it dies.
        particles.removeAll { it.update(deltaTime); it.isDead() }
        bubbles.removeAll  { it.update(deltaTime); it.isDead() }
    }

    /**
     * Render all active visual effects to the canvas.
     */
    fun draw(drawScope: DrawScope) {
        // Bubbles are drawn after particles, so they paint over them.
        particles.forEach { it.draw(drawScope) }
        bubbles.forEach  { it.draw(drawScope) }
    }

    /** Clear all active effects. */
    fun clear() { particles.clear(); bubbles.clear() }
}
