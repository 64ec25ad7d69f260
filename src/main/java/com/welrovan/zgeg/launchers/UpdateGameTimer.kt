/*
 * While the game is PLAYING, sets gameTime once a second to the whole seconds since startTime. The
 * state is checked only after each wait, so the loop can stop up to a second late.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Таймер обновления времени игры - обновляет время каждую секунду
 */
suspend fun updateGameTimer(
    gameState: MutableState<MemoryLauncher.GameState>,
    startTime: MutableState<Long>,
    gameTime: MutableState<Long>
) {
    while (gameState.value == MemoryLauncher.GameState.PLAYING) {
        delay(1000)
        gameTime.value = (System.currentTimeMillis() - startTime.value) / 1000
    }
}
