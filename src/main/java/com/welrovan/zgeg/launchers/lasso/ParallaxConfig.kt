/*
 * Holds the fixed parallax setup: eight layer definitions and the delay between animation frames.
 */
package com.welrovan.zgeg.launchers.lasso

object ParallaxConfig {
    /**
     * Speeds fall from 2.4 to 0, so the first entry moves fastest and the last stays still.
     */
    val LAYERS = listOf(
        LayerDef(path = "lasso/layer1.png", speed = 2.4f, baseOffset = 0f, customScale = 0.8f),
        LayerDef(path = "lasso/layer2.png", speed = 1.8f, customScale = 0.7f),
        LayerDef(path = "lasso/layer3.png", speed = 1.2f, customScale = 0.75f),
        LayerDef(path = "lasso/layer4.png", speed = 0.6f, customScale = 0.7f),
        LayerDef(path = "lasso/5 Mountains.png", speed = 0.2f, customScale = 0.75f),
        LayerDef(path = "lasso/7 Clouds.png", speed = 0.1f, customScale = 1f),
        LayerDef(path = "lasso/8 Stars.png", speed = 0.02f, customScale = 1f),
        LayerDef(path = "lasso/9 Background.png", speed = 0f, customScale = 1f)
    )

    /**
     * 1000 / 16 gives about 62.5 frames per second.
     */
    const val FRAME_DELAY_MS = 16L
}
