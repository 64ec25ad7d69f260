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
     * Runs once per tick. The offset wraps at the image width, the period drawing wraps it by.
     */
    fun update() { offset = (offset + speed) % image.width }
}
