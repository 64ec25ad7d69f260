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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.delay

class ParallaxBackground(
    private val pieces: List<Pair<ParallaxLayer, ImageBitmap>>
) {
    companion object {
        /**
         * Decodes every configured asset. A layer whose file is missing or can't be decoded is
         * dropped, and the rest keep config order.
         */
        fun load(context: Context): ParallaxBackground {
            val am = context.assets
            val pieces = ParallaxConfig.LAYERS.mapNotNull { def ->
                try {
                    val bmp = am.open(def.path).use { BitmapFactory.decodeStream(it) }
                    if (bmp == null) null else ParallaxLayer(
                        image      = bmp.asImageBitmap(),
                        speed      = def.speed,
                        customScale = def.customScale,
                        baseOffset  = def.baseOffset
                    ) to bmp.asImageBitmap()
                } catch (_: Exception) { null }
            }
            return ParallaxBackground(pieces)
        }
    }

    fun update() = pieces.forEach { it.first.update() }

    fun drawParallax(drawScope: DrawScope) = with(drawScope) {
        val screenW = size.width
        val screenH = size.height
        val horizontalDensity = 2.75f

        // Layers are drawn in list order, so later layers paint over earlier ones.
        pieces.forEachIndexed { idx, piece ->
            val iw = piece.second.width
            val ih = piece.second.height
            // A null customScale makes the image height fit the screen height.
            val scale = piece.first.customScale ?: (screenH / ih.toFloat())
            val sw = (iw * scale).toInt()
            val sh = (ih * scale).toInt()
            val y = horizontalDensity * (screenH - sh)
            // Oblicz przesunięcie paralaksy
            val dx = (piece.first.offset) % sw
            val totalOffset = piece.first.baseOffset + dx
            // Starting one tile left of the shifted origin leaves no gap at the left edge. Tiles
            // then repeat until the right edge is covered.
            val startX = totalOffset - sw
            var x = startX
            while (x < totalOffset + screenW) {

                drawImage(
                    image = piece.second,
                    dstSize = IntSize(sw, sh),
                    dstOffset = IntOffset(x.toInt(), y.toInt())
                )
                x += sw
            }
        }
    }
}

@Composable
fun rememberParallaxBackground(context: Context): ParallaxBackground? =
    remember { ParallaxBackground.load(context) }

@Composable
fun ParallaxBackgroundCanvas(
    parallaxBackground: ParallaxBackground?,
    modifier: Modifier = Modifier
) {
    if (parallaxBackground == null) return

    // update() changes plain fields, so this counter is the state change that triggers redraws.
    var tick by remember { mutableLongStateOf(0L) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(ParallaxConfig.FRAME_DELAY_MS)
            parallaxBackground.update()
            tick++
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // Reading tick makes the draw observe it. Without this read, the canvas would not redraw
        // after each update.
        tick
        parallaxBackground.drawParallax(this)
    }
}
