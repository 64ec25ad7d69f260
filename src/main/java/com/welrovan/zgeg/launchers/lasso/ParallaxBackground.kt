/*
 * Loads parallax layer images from assets, advances them on a fixed delay, and tiles them
 * horizontally across a Compose canvas. load turns each ParallaxConfig.LAYERS entry into a
 * ParallaxLayer and skips any that fail. ParallaxBackgroundCanvas runs a coroutine that calls
 * update() and bumps a tick state. Reading that tick inside the Canvas lambda is what makes each
 * frame redraw.
 */
package com.welrovan.zgeg.launchers.lasso

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.delay

/**
 * Parallax background with multiple layers.
 */
class ParallaxBackground(val layers: List<ParallaxLayer>) {
    
    /**
     * Update all layer offsets.
     */
    fun update() {
        // Each layer updates independently, so list order matters only for drawing.
        for (layer in layers) {
            layer.update()
        }
    }
    
    /**
     * Draw all layers from back to front.
     */
    fun DrawScope.drawParallax() {
        // Truncated to Int because tiles are placed as integer pixel rectangles.
        val canvasWidth = size.width.toInt()
        val canvasHeight = size.height.toInt()
        
        // Draw layers from back to front (reversed)
        for (i in layers.indices.reversed()) {
            val layer = layers[i]
            drawParallaxLayer(layer, canvasWidth, canvasHeight)
        }
    }
    
    private fun DrawScope.drawParallaxLayer(
        layer: ParallaxLayer,
        canvasWidth: Int,
        canvasHeight: Int
    ) {
        val imgWidth = layer.image.width
        val imgHeight = layer.image.height
        
        // Auto-fit to screen height
        val autoScale = canvasHeight.toFloat() / imgHeight
        // Example: canvas 1000 px tall, image 320 by 200 gives autoScale 5; customScale 1.2 makes
        // finalScale 6, so each tile is drawn 1920 by 1200.
        val customScale = layer.customScale ?: 1.0f
        val finalScale = autoScale * customScale
        
        val scaledWidth = (imgWidth * finalScale).toInt()
        val scaledHeight = (imgHeight * finalScale).toInt()
        
        // A zero width would leave currentX stuck in the tiling loop below. yPos then puts the
        // layer's bottom edge baseOffset times the canvas height above the canvas bottom.
        if (scaledWidth <= 0) return
        
        // Y position, measured up from the bottom edge
        val yPos = canvasHeight - scaledHeight - (layer.baseOffset * canvasHeight).toInt()
        
        // Calculate wrapping
        val wrappedOffset = (layer.offset * finalScale % scaledWidth).toInt()
        // Kotlin's % keeps the dividend's sign, so the scaled offset lands in (-scaledWidth,
        // scaledWidth). A positive remainder is shifted one tile left so the first tile covers x =
        // 0. For example, offset 50 at scale 6 gives 300, so startX is -1620, while -300 stays as
        // it is.
        val startX = if (wrappedOffset > 0) wrappedOffset - scaledWidth else wrappedOffset
        
        // Draw tiles
        var currentX = startX
        // With canvasWidth 1080 and startX -1620, tiles are drawn at -1620 and 300, and the loop
        // stops at 2220.
        while (currentX < canvasWidth) {
            // FilterQuality.None scales with nearest-neighbour sampling, which keeps hard pixel
            // edges.
            drawImage(
                image = layer.image,
                srcOffset = IntOffset.Zero,
                srcSize = IntSize(imgWidth, imgHeight),
                dstOffset = IntOffset(currentX, yPos),
                dstSize = IntSize(scaledWidth, scaledHeight),
                filterQuality = FilterQuality.None
            )
            currentX += scaledWidth
        }
    }
    
    companion object {
        /**
         * Load all parallax layers from assets.
         * Returns null if no layers could be loaded.
         */
        fun load(context: Context): ParallaxBackground? {
            val loadedLayers = mutableListOf<ParallaxLayer>()
            
            // Config order becomes list order, so the first entry is drawn last and sits on top.
            for (def in ParallaxConfig.LAYERS) {
                try {
                    // use closes the stream even when decoding throws.
                    context.assets.open(def.path).use { inputStream ->
                        val bitmap = BitmapFactory.decodeStream(inputStream)
                        // An undecodable file yields null and is dropped, just like a missing one.
                        if (bitmap != null) {
                            val imageBitmap = bitmap.asImageBitmap()
                            loadedLayers.add(
                                ParallaxLayer(
                                    image = imageBitmap,
                                    speed = def.speed,
                                    offset = def.startOffset,
                                    customScale = def.customScale,
                                    baseOffset = def.baseOffset
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    // File not found or error, skip
                }
            }
            
            // Null tells ParallaxBackgroundCanvas to draw nothing at all.
            return if (loadedLayers.isNotEmpty()) {
                ParallaxBackground(loadedLayers)
            } else {
                null
            }
        }
    }
}

/**
 * remember has no keys, so load runs once per composition entry and a different context is not
 * reloaded.
 */
@Composable
fun rememberParallaxBackground(context: Context): ParallaxBackground? =
    remember { ParallaxBackground.load(context) }

@Composable
fun ParallaxBackgroundCanvas(
    parallaxBackground: ParallaxBackground?,
    modifier: Modifier = Modifier
) {
    if (parallaxBackground == null) return

    var tick by remember { mutableLongStateOf(0L) }
    // The Unit key starts this loop once, and it is cancelled when the composable leaves
    // composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(ParallaxConfig.FRAME_DELAY_MS)
            parallaxBackground.update()
            tick++
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // This read subscribes the draw lambda to tick. Without it, layers would update but the
        // canvas would not redraw.
        tick
        with(parallaxBackground) { drawParallax() }
    }
}
