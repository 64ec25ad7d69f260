/*
 * Five fields (x, y, vx, vy, life) can change after construction, while the other four stay fixed.
 */
package com.welrovan.zgeg.launchers.timberman

internal data class GoldenParticle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var life: Float,
    val r: Float,
    val hue: Float,
    val orbitAngle: Float,
    val orbitRadius: Float
)
