package com.welrovan.zgeg.launchers.lasso

/**
 * Parallax layer configuration.
 */
data class LayerDef(
    val filename: String,
    val speed: Float,
    val startOffset: Float = 0f,
    val scale: Float? = null,
    val baseOffset: Float = 0f
)
