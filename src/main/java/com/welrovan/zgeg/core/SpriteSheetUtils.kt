/*
 * Works out where each sprite sits inside a sprite sheet image and either crops it out as its own
 * bitmap or draws it straight from the sheet. Each size and offset in a config can be given in
 * pixels, as a fraction of the sheet, or as a division of the sheet into a number of sprites.
 * resolveMeasurement turns each of these into pixels, and getSpriteBounds combines the results
 * with the border, padding and row layout into one source rectangle per index. Extraction, drawing
 * and the Compose cache all start from that rectangle. The object holds no state, and the two
 * drawSprite overloads are member extensions, so callers need SpriteSheetUtils in scope to use
 * them.
 */
package com.welrovan.zgeg.core

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Utility functions for extracting and working with sprite sheets
 * Supports flexible positioning, sizing, and padding
 */
object SpriteSheetUtils {
    
    /**
     * Resolves a SpriteMeasurement to pixels based on sprite sheet dimensions
     */
    private fun resolveMeasurement(
        measurement: SpriteMeasurement,
        sheetDimension: Int
    ): Int {
        // Percent multiplies and truncates, so 0.25 of 250 gives 62. SpriteCount uses integer
        // division, so 256 split by a count of 3 gives 85, and the leftover pixel is lost. The
        // dimension passed in is the usable area inside the border, not the full sheet.
        return when (measurement) {
            is SpriteMeasurement.Pixels -> measurement.value
            is SpriteMeasurement.Percent -> (sheetDimension * measurement.value).toInt()
            is SpriteMeasurement.SpriteCount -> sheetDimension / measurement.count
        }
    }
    
    /**
     * Calculates the bounds for a specific sprite in the sheet
     * Accounts for sheet border, offsets, sprite dimensions, and padding
     */
    fun getSpriteBounds(
        spriteSheet: ImageBitmap,
        config: SpriteSheetConfig,
        index: Int
    ): SpriteBounds? {
        // An index outside 0 until spriteCount is the only case that yields null here. Callers use
        // that null to skip drawing or to report an error.
        if (index < 0 || index >= config.spriteCount) return null
        
        val sheetWidth = spriteSheet.width
        val sheetHeight = spriteSheet.height
        
        // Calculate usable area within the sheet border
        val usableWidth = sheetWidth - config.effectiveBorderLeft - config.effectiveBorderRight
        // The border is taken off both edges of each axis. A 256 px wide sheet with 8 px left and
        // right borders leaves 240 px.
        val usableHeight = sheetHeight - config.effectiveBorderTop - config.effectiveBorderBottom
        
        // Calculate offsets relative to the usable area
        val xOffset = config.effectiveBorderLeft + resolveMeasurement(config.xOffset, usableWidth)
        // Offsets are resolved against the usable area, then shifted past the left or top border.
        // With that 240 px area and an 8 px left border, Percent(0.5) puts the first column at
        // 128.
        val yOffset = config.effectiveBorderTop + resolveMeasurement(config.yOffset, usableHeight)
        
        // Resolve sprite dimensions within usable area
        val spriteWidth = resolveMeasurement(config.spriteWidth, usableWidth)
        val spriteHeight = resolveMeasurement(config.spriteHeight, usableHeight)
        
        // Resolve padding
        val horizontalPadding = config.horizontalPadding ?: config.padding
        // A per-axis padding, when set, overrides the shared padding for that axis only.
        val verticalPadding = config.verticalPadding ?: config.padding
        
        // Calculate how many sprites fit per row
        val resolvedXOffset = resolveMeasurement(config.xOffset, usableWidth)
        // An explicit spritesPerRow wins. Otherwise the count is derived from the usable width and
        // the offset without its border, because the border is already excluded from that width.
        val spritesPerRow = config.spritesPerRow ?: calculateMaxSpritesPerRow(
            usableWidth,
            resolvedXOffset,
            spriteWidth,
            horizontalPadding
        )
        
        // Calculate row and column
        val column = index % spritesPerRow
        // Sprites are numbered row by row. With 7 per row, index 9 falls in column 2 of row 1.
        val row = index / spritesPerRow
        
        // Calculate final position
        val x = xOffset + (column * (spriteWidth + horizontalPadding))
        // Each slot advances by the sprite size plus padding. For 32 px sprites with 2 px padding
        // and no offset, index 9 starts at x = 68, y = 34.
        val y = yOffset + (row * (spriteHeight + verticalPadding))
        
        // These bounds are not checked against the sheet here. extractSprites checks them, while
        // drawSprite passes them straight to drawImage.
        return SpriteBounds(
            offset = IntOffset(x, y),
            size = IntSize(spriteWidth, spriteHeight)
        )
    }
    
    /**
     * Calculates how many sprites fit horizontally in the sheet
     */
    private fun calculateMaxSpritesPerRow(
        sheetWidth: Int,
        xOffset: Int,
        spriteWidth: Int,
        horizontalPadding: Int
    ): Int {
        // n sprites need n × width + (n − 1) × padding, since the last one has no trailing gap.
        // Solving gives (available + padding) / (width + padding). For 256 px, 32 px sprites and 2
        // px padding that is 258 / 34 = 7.
        val availableWidth = sheetWidth - xOffset
        val totalSpriteWidth = spriteWidth + horizontalPadding
        
        // A zero or negative width would make the divisor unusable, so the layout falls back to
        // one sprite per row.
        if (spriteWidth <= 0) return 1
        
        // Ensure at least 1 sprite per row
        return maxOf(1, (availableWidth + horizontalPadding) / totalSpriteWidth)
    }
    
    /**
     * Gets bounds for all sprites in the sheet according to configuration
     */
    fun getAllSpriteBounds(
        spriteSheet: ImageBitmap,
        config: SpriteSheetConfig
    ): List<SpriteBounds> {
        // Every index in this range passes the index check in getSpriteBounds, so the list has
        // exactly spriteCount entries, and none when spriteCount is zero or negative.
        return (0 until config.spriteCount).mapNotNull { index ->
            getSpriteBounds(spriteSheet, config, index)
        }
    }
    
    /**
     * Validates and extracts sprites with comprehensive error handling
     */
    fun extractSprites(
        spriteSheet: ImageBitmap,
        config: SpriteSheetConfig
    ): SpriteExtractionResult {
        return try {
            // Any exception thrown from here on, including by this conversion, ends in the catch
            // below as an Error.
            val androidBitmap = spriteSheet.asAndroidBitmap()
            
            // map is inline, so each return inside the lambda leaves extractSprites itself with
            // the first Error found. The sprites built before it are dropped.
            val sprites = (0 until config.spriteCount).map { index ->
                val bounds = getSpriteBounds(spriteSheet, config, index)
                    ?: return SpriteExtractionResult.Error("Failed to calculate bounds for sprite $index")
                
                // Validate bounds
                if (!validateBounds(bounds, spriteSheet.width, spriteSheet.height)) {
                    return SpriteExtractionResult.Error(
                        "Sprite $index extends beyond sheet bounds: $bounds"
                    )
                }
                
                // createBitmap throws when the rectangle leaves the source. Checking first yields
                // a message that names the sprite index. Each sprite is a separate bitmap, in
                // sheet order.
                val spriteBitmap = Bitmap.createBitmap(
                    androidBitmap,
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height
                )
                spriteBitmap.asImageBitmap()
            }
            
            SpriteExtractionResult.Success(sprites)
        } catch (e: Exception) {
            // The exception is kept as the cause. If it has no message, the text ends in "null".
            SpriteExtractionResult.Error("Sprite extraction failed: ${e.message}", e)
        }
    }
    
    private fun validateBounds(bounds: SpriteBounds, sheetWidth: Int, sheetHeight: Int): Boolean {
        // The right and bottom edges may touch the sheet edge but not pass it. A 32 px sprite at x
        // = 224 fits a 256 px sheet, while one at x = 225 fails. The bounds must also pass their
        // own isValid check.
        return bounds.x >= 0 &&
               bounds.y >= 0 &&
               bounds.x + bounds.width <= sheetWidth &&
               bounds.y + bounds.height <= sheetHeight &&
               bounds.isValid
    }
    
    /**
     * Draws a specific sprite from the sheet directly to DrawScope
     */
    fun DrawScope.drawSprite(
        spriteSheet: ImageBitmap,
        config: SpriteSheetConfig,
        spriteIndex: Int,
        dstOffset: IntOffset,
        dstSize: IntSize? = null,
        alpha: Float = 1f,
        colorFilter: ColorFilter? = null,
        filterQuality: FilterQuality = FilterQuality.None
    ) {
        // An out-of-range index draws nothing and raises no error.
        val bounds = SpriteSheetUtils.getSpriteBounds(spriteSheet, config, spriteIndex)
            ?: return
        
        // Only the sprite's rectangle of the sheet is drawn. Without dstSize it is drawn at 1:1
        // scale. The default FilterQuality.None samples nearest pixels, so scaled pixel art stays
        // sharp.
        drawImage(
            image = spriteSheet,
            srcOffset = bounds.offset,
            srcSize = bounds.size,
            dstOffset = dstOffset,
            dstSize = dstSize ?: bounds.size,
            alpha = alpha,
            colorFilter = colorFilter,
            filterQuality = filterQuality
        )
    }
    
    /**
     * Draws a specific sprite from the sheet directly to DrawScope (using Offset for destination)
     */
    fun DrawScope.drawSprite(
        spriteSheet: ImageBitmap,
        config: SpriteSheetConfig,
        spriteIndex: Int,
        position: Offset,
        size: Size? = null,
        alpha: Float = 1f,
        colorFilter: ColorFilter? = null,
        filterQuality: FilterQuality = FilterQuality.None
    ) {
        val bounds = SpriteSheetUtils.getSpriteBounds(spriteSheet, config, spriteIndex)
            ?: return
        
        // Float positions and sizes are truncated toward zero, so 10.9 becomes 10 and −0.5 becomes
        // 0. Fractional placement is therefore lost.
        drawImage(
            image = spriteSheet,
            srcOffset = bounds.offset,
            srcSize = bounds.size,
            dstOffset = IntOffset(position.x.toInt(), position.y.toInt()),
            dstSize = size?.let { IntSize(it.width.toInt(), it.height.toInt()) } ?: bounds.size,
            alpha = alpha,
            colorFilter = colorFilter,
            filterQuality = filterQuality
        )
    }
    
    /**
     * Memoizes extracted sprites in Compose; null when extraction fails
     */
    @Composable
    fun rememberExtractedSprites(
        spriteSheet: ImageBitmap,
        config: SpriteSheetConfig
    ): List<ImageBitmap>? {
        // Extraction runs during composition and is rerun only when the sheet or config key no
        // longer equals the one remembered.
        return remember(spriteSheet, config) {
            val result = extractSprites(spriteSheet, config)
            // The error message and cause are discarded here, so callers see only null and must
            // call extractSprites to learn why it failed.
            if (result is SpriteExtractionResult.Success) result.sprites else null
        }
    }
    
    /**
     * Convenience builders for common sprite sheet layouts
     */
    object Presets {
        /**
         * Create a simple horizontal strip of equal-sized sprites
         */
        fun horizontalStrip(
            spriteCount: Int,
            spriteWidth: Int,
            spriteHeight: Int,
            xOffset: Int = 0,
            yOffset: Int = 0,
            padding: Int = 0,
            sheetBorder: Int = 0
        ) = SpriteSheetConfig(
            xOffset = SpriteMeasurement.Pixels(xOffset),
            yOffset = SpriteMeasurement.Pixels(yOffset),
            spriteWidth = SpriteMeasurement.Pixels(spriteWidth),
            spriteHeight = SpriteMeasurement.Pixels(spriteHeight),
            spriteCount = spriteCount,
            spritesPerRow = spriteCount,
            padding = padding,
            sheetBorder = sheetBorder
        )
        
        /**
         * Create a grid of sprites
         */
        fun grid(
            columns: Int,
            rows: Int,
            spriteWidth: Int,
            spriteHeight: Int,
            xOffset: Int = 0,
            yOffset: Int = 0,
            padding: Int = 0,
            sheetBorder: Int = 0
        ) = SpriteSheetConfig(
            xOffset = SpriteMeasurement.Pixels(xOffset),
            yOffset = SpriteMeasurement.Pixels(yOffset),
            spriteWidth = SpriteMeasurement.Pixels(spriteWidth),
            spriteHeight = SpriteMeasurement.Pixels(spriteHeight),
            spriteCount = columns * rows,
            spritesPerRow = columns,
            padding = padding,
            sheetBorder = sheetBorder
        )
        
        /**
         * Create using SpriteCount for maximum adaptability
         * Automatically adjusts to different sprite sheet sizes
         */
        fun bySpriteCount(
            horizontalCount: Int,
            verticalCount: Int,
            totalSprites: Int? = null,
            xOffset: Int = 0,
            yOffset: Int = 0,
            sheetBorder: Int = 0
        ) = SpriteSheetConfig(
            xOffset = SpriteMeasurement.Pixels(xOffset),
            yOffset = SpriteMeasurement.Pixels(yOffset),
            spriteWidth = SpriteMeasurement.SpriteCount(horizontalCount),
            spriteHeight = SpriteMeasurement.SpriteCount(verticalCount),
            spriteCount = totalSprites ?: (horizontalCount * verticalCount),
            spritesPerRow = horizontalCount,
            sheetBorder = sheetBorder
        )
        
        /**
         * Create with percentage-based dimensions
         * Values should be 0-100 representing percentage
         */
        fun byPercent(
            spriteWidthPercent: Float,
            spriteHeightPercent: Float,
            spriteCount: Int,
            spritesPerRow: Int,
            xOffsetPercent: Float = 0f,
            yOffsetPercent: Float = 0f,
            sheetBorder: Int = 0
        ) = SpriteSheetConfig(
            xOffset = SpriteMeasurement.Percent(xOffsetPercent / 100f),
            yOffset = SpriteMeasurement.Percent(yOffsetPercent / 100f),
            spriteWidth = SpriteMeasurement.Percent(spriteWidthPercent / 100f),
            spriteHeight = SpriteMeasurement.Percent(spriteHeightPercent / 100f),
            spriteCount = spriteCount,
            spritesPerRow = spritesPerRow,
            sheetBorder = sheetBorder
        )
    }
}
