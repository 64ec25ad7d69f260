package com.welrovan.zgeg.launchers.lasso

import androidx.compose.ui.graphics.ImageBitmap

data class ParallaxLayer(
    val image: ImageBitmap,
    val speed: Float,             // px/frame
    var offset: Float = 0f,
    val customScale: Float? = null,
    val baseOffset: Float = 0f
) {
    /**
     * Runs once per tick. The offset only grows, and drawing wraps it by tile width.
     */
    fun update() { offset += speed }
}
