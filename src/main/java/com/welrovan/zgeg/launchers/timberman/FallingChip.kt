/*
 * Holds mutable position, velocity and life, plus fixed colour and radius.
 */
package com.welrovan.zgeg.launchers.timberman

import androidx.compose.ui.graphics.Color

data class FallingChip(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var life: Float,
    val color: Color,
    val r: Float // radius
)
