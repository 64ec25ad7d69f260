/*
 * Head and rope-bottom points on the cowboy sprite, as fractions of its drawn size.
 */
package com.welrovan.zgeg.launchers.lasso

object CowboyAnchorPoints {
    val HEAD = SpriteAnchorPoint(
        xRatio = 0.30f,
        yRatio = 0.10f
    )
    
    val ROPE_BOTTOM = SpriteAnchorPoint(
        xRatio = 0.38f,
        yRatio = 0.40f
    )
}
