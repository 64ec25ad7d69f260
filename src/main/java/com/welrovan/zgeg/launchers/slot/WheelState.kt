package com.welrovan.zgeg.launchers.slot

/**
 * State of a single wheel
 */
data class WheelState(
    val position: Float = 0f,
    val velocity: Float = 0f,
    val isSpinning: Boolean = false
)
