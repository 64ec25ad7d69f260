/*
 * Holds the cowboy's pose and current animation frame as Compose state, so any composable that
 * reads them redraws when either changes.
 */
package com.welrovan.zgeg.launchers.lasso

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class CowboyAnimationState(initialState: CowboyState = CowboyState.IDLE) {
    var state by mutableStateOf(initialState)
    var frame by mutableStateOf(0)
    
    fun nextFrame() {
        // Wraps past the last frame: with 8 frames, frame 7 advances to 0.
        frame = (frame + 1) % CowboySpriteConfig.frameCount
    }
    
    fun changeState(newState: CowboyState) {
        state = newState
    }
}
