package com.welrovan.zgeg.launchers.lasso

/**
 * Parallax layer configuration.
 */
data class LayerDef(
    val path: String,
    val speed: Float,
    val startOffset: Float = 0f,
    val customScale: Float? = null,
    val baseOffset: Float = 0f
)
