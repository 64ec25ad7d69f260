package com.welrovan.zgeg.launchers.lasso

/**
 * Punkt odniesienia (zaczep) na spritach
 * @param xRatio względna pozycja X punktu zaczepu
 * @param yRatio względna pozycja Y punktu zaczepu
 */
data class SpriteAnchorPoint(
    val xRatio: Float,
    val yRatio: Float
)
