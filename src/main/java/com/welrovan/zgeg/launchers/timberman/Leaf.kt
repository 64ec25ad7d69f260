/*
 * Immutable record of four floats plus a Side, compared by value.
 */
package com.welrovan.zgeg.launchers.timberman

internal data class Leaf(
    val rx: Float,
    val ry: Float,
    val rFactor: Float,
    val hue: Float,
    val side: Side
)
