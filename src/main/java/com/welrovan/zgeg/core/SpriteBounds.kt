package com.welrovan.zgeg.core

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Represents the bounds of a sprite in pixel coordinates within a sprite sheet.
 *
 * @property offset the top-left corner of the sprite in pixels
 * @property size the width and height of the sprite in pixels
 * @property x the x-coordinate of the left edge
 * @property y the y-coordinate of the top edge
 * @property width the width of the sprite in pixels
 * @property height the height of the sprite in pixels
 */
data class SpriteBounds(
    val offset: IntOffset,
    val size: IntSize
)
{
    /**
     * Shorthand for the offset and size fields. Construction does not check them, so zero or
     * negative values exist until isValid is consulted.
     */
    val x get() = offset.x
    val y get() = offset.y
    val width get() = size.width
    val height get() = size.height

    /**
     * Validates that the bounds are reasonable.
     */
    val isValid: Boolean
        get() = width > 0 && height > 0 && x >= 0 && y >= 0
}
