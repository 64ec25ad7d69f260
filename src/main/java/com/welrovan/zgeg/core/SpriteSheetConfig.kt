package com.welrovan.zgeg.core

/**
 * A border set to null falls back to sheetBorder, but an explicit 0 still overrides it. For
 * example, sheetBorder = 4 with sheetBorderTop = 0 gives a top border of 0 and 4 on the other
 * sides.
 */
data class SpriteSheetConfig(
    /** X offset to start of first sprite */
    val xOffset: SpriteMeasurement = SpriteMeasurement.Pixels(0),
    /** Y offset to start of first sprite */
    val yOffset: SpriteMeasurement = SpriteMeasurement.Pixels(0),
    /** Width of each sprite */
    val spriteWidth: SpriteMeasurement,
    /** Height of each sprite */
    val spriteHeight: SpriteMeasurement,
    /** Total number of sprites */
    val spriteCount: Int,
    /** Number of sprites per row, or null if not specified */
    val spritesPerRow: Int? = null,
    /** Padding between sprites (uniform horizontal and vertical) */
    val padding: Int = 0,
    /** Horizontal padding between sprites (overrides padding if set) */
    val horizontalPadding: Int? = null,
    /** Vertical padding between sprites (overrides padding if set) */
    val verticalPadding: Int? = null,
    /** Border/padding around the entire sprite sheet (uniform) */
    val sheetBorder: Int = 0,
    /** Left border around sprite sheet (overrides sheetBorder if set) */
    val sheetBorderLeft: Int? = null,
    /** Top border around sprite sheet (overrides sheetBorder if set) */
    val sheetBorderTop: Int? = null,
    /** Right border around sprite sheet (overrides sheetBorder if set) */
    val sheetBorderRight: Int? = null,
    /** Bottom border around sprite sheet (overrides sheetBorder if set) */
    val sheetBorderBottom: Int? = null
) {
    /**
     * Only spriteCount and spritesPerRow are checked, so padding, borders and measurements may be
     * zero or negative.
     */
    init {
        require(spriteCount > 0) { "spriteCount must be positive" }
        // Null leaves the row length unspecified. A given value must be at least 1.
        spritesPerRow?.let {
            require(it > 0) { "spritesPerRow must be positive if specified" }
        }
    }

    /** Effective left sheet border */
    val effectiveBorderLeft: Int get() = sheetBorderLeft ?: sheetBorder

    /** Effective top sheet border */
    val effectiveBorderTop: Int get() = sheetBorderTop ?: sheetBorder

    /** Effective right sheet border */
    val effectiveBorderRight: Int get() = sheetBorderRight ?: sheetBorder

    /** Effective bottom sheet border */
    val effectiveBorderBottom: Int get() = sheetBorderBottom ?: sheetBorder
}
