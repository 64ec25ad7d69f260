/*
 * Loads the cowboy sprite sheet from app assets, then draws or measures one animation frame. The
 * row layout for each pose comes from CowboySpriteConfig. Frame numbers are wrapped by the frame
 * count before they reach SpriteSheetUtils. The two remember helpers keep one sprite and one
 * animation state across recompositions.
 */
package com.welrovan.zgeg.launchers.lasso

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.welrovan.zgeg.core.SpriteBounds
import com.welrovan.zgeg.core.SpriteSheetUtils

class CowboySprite(
    val spriteSheet: ImageBitmap
) {
    fun drawCowboy(
        drawScope: DrawScope,
        state: CowboyState,
        frame: Int,
        dstOffset: IntOffset,
        dstSize: IntSize
    ) = with(drawScope) {
        val config = CowboySpriteConfig.getConfig(state)
        // Wraps an out-of-range frame; with 8 frames, 9 becomes 1.
        val safeFrame = frame % CowboySpriteConfig.frameCount
        
        with(SpriteSheetUtils) {
            drawSprite(
                spriteSheet = spriteSheet,
                config = config,
                spriteIndex = safeFrame,
                dstOffset = dstOffset,
                dstSize = dstSize
            )
        }
    }
    
    fun getSpriteBounds(state: CowboyState, frame: Int): SpriteBounds? {
        val config = CowboySpriteConfig.getConfig(state)
        val safeFrame = frame % CowboySpriteConfig.frameCount
        return SpriteSheetUtils.getSpriteBounds(spriteSheet, config, safeFrame)
    }
    
    companion object {
        /**
         * Returns null when the asset can't be opened or decoded. Every exception is caught here,
         * so callers must handle a missing sprite.
         */
        fun load(context: Context): CowboySprite? {
            return try {
                context.assets.open("lasso/cowboy.png").use { inputStream ->
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    bitmap?.let { CowboySprite(it.asImageBitmap()) }
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}

@Composable
fun rememberCowboySprite(context: Context): CowboySprite? {
    // Loaded once per composition; the key-less remember does not reload if a different context is
    // passed later.
    return remember { CowboySprite.load(context) }
}

@Composable
fun rememberCowboyAnimationState(initialState: CowboyState = CowboyState.IDLE): CowboyAnimationState {
    return remember { CowboyAnimationState(initialState) }
}
