/*
 * Moves and rotates each confetti particle about every 16 ms by its speeds times 0.016, dropping
 * any particle whose y reaches 1.5 or more. The loop runs until its coroutine is cancelled.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Анимация конфетти - обновляет позиции частиц в реальном времени
 */
suspend fun animateConfetti(particles: MutableState<List<MemoryLauncher.ConfettiParticle>>) {
    while (true) {
        delay(16)
        particles.value = particles.value.map { particle ->
            particle.copy(
                x = particle.x + particle.speedX * 0.016f,
                y = particle.y + particle.speedY * 0.016f,
                rotation = particle.rotation + particle.rotationSpeed * 0.016f
            )
        }.filter { it.y < 1.5f }
    }
}
