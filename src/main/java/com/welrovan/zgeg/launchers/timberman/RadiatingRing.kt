/*
 * radius and alpha can change over time, while maxRadius and thickness stay fixed once built.
 */
package com.welrovan.zgeg.launchers.timberman

internal data class RadiatingRing(
    var radius: Float,
    val maxRadius: Float,
    var alpha: Float,
    val thickness: Float
)
