package com.welrovan.zgeg.launchers.lasso

import kotlinx.coroutines.delay

/**
 * Cowboy animation frame loop.
 * Advances one frame every 75ms, forever.
 */
suspend fun runCowboyAnimationLoop(cowboyAnimation: CowboyAnimationState) {
    // Runs until the calling coroutine is cancelled; delay is where cancellation takes effect.
    while (true) {
        delay(COWBOY_ANIMATION_SPEED_MS)
        cowboyAnimation.nextFrame()
    }
}
