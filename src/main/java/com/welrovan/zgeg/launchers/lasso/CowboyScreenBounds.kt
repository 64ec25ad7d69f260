/*
 * The screen rectangle where the cowboy is drawn, used to turn ratio anchors into pixel positions.
 */
package com.welrovan.zgeg.launchers.lasso

import androidx.compose.ui.geometry.Offset

data class CowboyScreenBounds(
    val dstX: Int,
    val dstY: Int,
    val dstWidth: Int,
    val dstHeight: Int
) {
    /**
     * Example: dstX 100, dstWidth 200 and xRatio 0.30 give x = 160.
     */
    fun anchorToScreen(anchor: SpriteAnchorPoint): Offset {
        return Offset(
            x = dstX + dstWidth * anchor.xRatio,
            y = dstY + dstHeight * anchor.yRatio
        )
    }
    
    val headScreenPosition: Offset
        get() = anchorToScreen(CowboyAnchorPoints.HEAD)
    
    val ropeBottomPosition: Offset
        get() = anchorToScreen(CowboyAnchorPoints.ROPE_BOTTOM)
}
