package com.welrovan.zgeg.game

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos

/**
 * Calls onFrame once per frame with the time since the previous frame in seconds. The latest
 * onFrame is called, so it sees the state of the last composition.
 */
@Composable
fun GameLoop(onFrame: (Float) -> Unit) {
    val currentOnFrame by rememberUpdatedState(onFrame)
    LaunchedEffect(Unit) {
        var lastFrame = withFrameNanos { it }
        while (true) {
            withFrameNanos { now ->
                currentOnFrame((now - lastFrame) / 1_000_000_000f)
                lastFrame = now
            }
        }
    }
}
