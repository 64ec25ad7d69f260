/*
 * Maps each cowboy pose to its strip of the sprite sheet. Both poses share a nine-column width, an
 * 80-pixel height and eight frames, and differ only in the vertical pixel offset of their row.
 */
package com.welrovan.zgeg.launchers.lasso

import com.welrovan.zgeg.core.SpriteMeasurement
import com.welrovan.zgeg.core.SpriteSheetConfig

object CowboySpriteConfig {
    /**
     * Width is passed as a column count, not pixels, and only 8 of the 9 cells are used as frames.
     */
    private const val SPRITE_COLUMNS = 9
    private const val ANIMATION_FRAMES = 8
    
    private const val IDLE_Y_OFFSET = 290
    private const val THROWING_Y_OFFSET = 370
    private const val SPRITE_HEIGHT = 80
    
    val frameCount: Int = ANIMATION_FRAMES
    
    fun getConfig(state: CowboyState): SpriteSheetConfig {
        return when (state) {
            CowboyState.IDLE -> SpriteSheetConfig(
                spriteWidth = SpriteMeasurement.SpriteCount(SPRITE_COLUMNS),
                yOffset = SpriteMeasurement.Pixels(IDLE_Y_OFFSET),
                spritesPerRow = SPRITE_COLUMNS,
                spriteHeight = SpriteMeasurement.Pixels(SPRITE_HEIGHT),
                spriteCount = ANIMATION_FRAMES
            )
            CowboyState.THROWING -> SpriteSheetConfig(
                spriteWidth = SpriteMeasurement.SpriteCount(SPRITE_COLUMNS),
                yOffset = SpriteMeasurement.Pixels(THROWING_Y_OFFSET),
                spritesPerRow = SPRITE_COLUMNS,
                spriteHeight = SpriteMeasurement.Pixels(SPRITE_HEIGHT),
                spriteCount = ANIMATION_FRAMES
            )
        }
    }
}
