/*
 * Randomly jitters Compose state offsets and a glitch flag in an endless loop, ending only when
 * the calling coroutine is cancelled.
 */
package com.welrovan.zgeg.launchers.scientist

import androidx.compose.runtime.MutableState

import kotlin.random.Random

import kotlinx.coroutines.delay

suspend fun runGlitchEffect(
    glitchOffsetX: MutableState<Float>,
    glitchOffsetY: MutableState<Float>,
    isGlitching: MutableState<Boolean>,
) {
    while (true) {
        // The check runs every 50 ms, so roughly one check in ten starts a glitch.
        if (Random.nextFloat() > 0.9f) {
            // Glitch!
            glitchOffsetX.value = Random.nextInt(-5, 5).toFloat()
            // nextInt excludes its upper bound, so offsets span -5 to 4.
            glitchOffsetY.value = Random.nextInt(-5, 5).toFloat()
            isGlitching.value = true

            // Hold glitch for a few frames
            delay(50L)

            // Reset
            glitchOffsetX.value = 0f
            glitchOffsetY.value = 0f
            isGlitching.value = false
            delay(Random.nextLong(100L, 500L))
        }
        delay(50L)
    }
}
