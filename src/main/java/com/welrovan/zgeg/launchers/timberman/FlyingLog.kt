/*
 * Module-internal record of mutable x, y, vy and rotation, with fixed side, row, optional image
 * and size.
 */
package com.welrovan.zgeg.launchers.timberman

import androidx.compose.ui.graphics.ImageBitmap

internal data class FlyingLog(
    var x: Float,
    var y: Float,
    var vy: Float,
    var rotation: Float,
    val direction: Side,
    val logRow: LogRow,
    val trunkAsset: ImageBitmap?,
    val width: Float,
    val height: Float
)
