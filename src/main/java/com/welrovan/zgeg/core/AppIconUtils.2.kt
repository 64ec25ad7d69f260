package com.welrovan.zgeg.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap

object AppIconUtils {
    
    /**
     * Icon quality presets based on multipliers
     */
    enum class IconQuality(val multiplier: Float, val description: String) {
        /**
         * 0.5 renders the bitmap at half the displayed size, so it is scaled up on screen and
         * looks pixelated.
         */
        LOW(0.5f, "Pixelated, retro feel"),          // Raw, pixelated - great for pixel art themes
        MEDIUM(1.0f, "Standard quality"),            // Normal clarity
        HIGH(1.5f, "Crisp and clear"),               // Clear and sharp
        ULTRA(2.0f, "Maximum detail"),               // Ultra high quality
        /**
         * This 0.0 multiplier is never read, because rememberIconBitmap treats ADAPTIVE as a fixed
         * factor of 2.
         */
        ADAPTIVE(0.0f, "Adapts to screen density")   // Auto-adjusts based on screen
    }
    
    /**
     * Icon shapes for customization
     */
    enum class IconShape {
        CIRCLE, ROUNDED, SQUARE, SQUIRCLE, HEXAGON, DIAMOND, STAR, CUSTOM
    }
    
    /**
     * Configuration for icon appearance with quality control
     */
    data class AppIconConfig(
        val iconSize: Dp = 48.dp,
        val iconQuality: IconQuality = IconQuality.MEDIUM,  // Default to standard quality
        val iconShape: IconShape = IconShape.CIRCLE,
        val iconCornerRadius: Dp = 16.dp,
        val iconTint: Color? = null,
        val iconContentScale: ContentScale = ContentScale.Crop,
        val textSize: TextUnit = 12.sp,
        val textColor: Color = Color.White,
        val textWeight: FontWeight? = null,
        val textMaxLines: Int = 2,
        val textAlign: TextAlign = TextAlign.Center,
        val textLetterSpacing: TextUnit = TextUnit.Unspecified,
        val backgroundColor: Color = Color.Transparent,
        val backgroundShape: Shape? = null,
        val backgroundGradient: Brush? = null,
        val contentDescription: String? = null
    )
    
    /**
     * Remembers an ImageBitmap with quality control based on multiplier
     */
    @Composable
    fun rememberIconBitmap(
        app: AppInfo,
        size: Dp,
        quality: IconQuality = IconQuality.MEDIUM
    ): ImageBitmap? {
        // ADAPTIVE renders at twice the size; the other presets scale by their multiplier
        val res = if (quality == IconQuality.ADAPTIVE) {
            (2 * size.value).toInt()
        } else {
            (quality.multiplier * size.value).toInt()
        }
        
        /**
         * The bitmap is rebuilt only when the package, size or quality changes. The pixel size is
         * the dp number times the multiplier, not scaled by screen density. For example, 48dp HIGH
         * gives 72px, LOW gives 24px and ADAPTIVE gives 96px, with toInt truncating fractions.
         */
        return remember(app.packageName, size, quality) {
            // A null icon yields null. A result below 1px, such as LOW at under 2dp, makes the
            // bitmap creation throw.
            app.icon?.toBitmap(res, res)?.asImageBitmap()
        }
    }
    
    /**
     * Displays an ImageBitmap styled by the config's shape, tint and content scale
     */
    @Composable
    fun IconImageFromBitmap(
        bitmap: ImageBitmap,
        contentDescription: String?,
        config: AppIconConfig = AppIconConfig(),
        modifier: Modifier = Modifier
    ) {
        // Apply modifications based on config
        val finalModifier = when (config.iconShape) {
            IconShape.CIRCLE -> modifier.clip(CircleShape)
            IconShape.ROUNDED -> modifier.clip(RoundedCornerShape(config.iconCornerRadius))
            IconShape.SQUARE -> modifier
            // The Int overload is a percentage of the shorter side, so a 48dp icon gets corners of
            // about 10.6dp.
            IconShape.SQUIRCLE -> modifier.clip(RoundedCornerShape(22))
            IconShape.HEXAGON -> modifier.clip(createHexagonShape())
            IconShape.DIAMOND -> modifier.clip(createDiamondShape())
            IconShape.STAR -> modifier.clip(createStarShape())
            // CUSTOM reuses backgroundShape for the clip. Without one it stays unclipped like
            // SQUARE.
            IconShape.CUSTOM -> config.backgroundShape?.let { modifier.clip(it) } ?: modifier
        }
        
        Image(
            bitmap = bitmap,
            contentDescription = config.contentDescription ?: contentDescription,
            modifier = finalModifier,
            contentScale = config.iconContentScale,
    
            colorFilter = config.iconTint?.let { ColorFilter.tint(it) }
        )
    }
    
    /**
     * App icon without text - just the image with customization options
     */
    @Composable
    private fun AppIconImage(
        iconBitmap: ImageBitmap?,
        contentDescription: String?,
        config: AppIconConfig
    ) {
        // With no bitmap nothing is emitted, so no placeholder takes up the icon's space.
        iconBitmap?.let { bitmap ->
            // Apply modifications based on config
            val finalModifier = when (config.iconShape) {
                // Size comes before clip so the shape is clipped to the fixed icon bounds, not to
                // the bitmap's own size.
                IconShape.CIRCLE -> Modifier.size(config.iconSize).clip(CircleShape)
                IconShape.ROUNDED -> Modifier.size(config.iconSize).clip(RoundedCornerShape(config.iconCornerRadius))
                IconShape.SQUARE -> Modifier.size(config.iconSize)
                IconShape.SQUIRCLE -> Modifier.size(config.iconSize).clip(RoundedCornerShape(22))
                IconShape.HEXAGON -> Modifier.size(config.iconSize).clip(createHexagonShape())
                IconShape.DIAMOND -> Modifier.size(config.iconSize).clip(createDiamondShape())
                IconShape.STAR -> Modifier.size(config.iconSize).clip(createStarShape())
                IconShape.CUSTOM -> config.backgroundShape?.let { Modifier.size(config.iconSize).clip(it) } ?: Modifier.size(config.iconSize)
            }
            
            Image(
                bitmap = bitmap,
                contentDescription = config.contentDescription ?: contentDescription,
                modifier = finalModifier,
                contentScale = config.iconContentScale,

                colorFilter = config.iconTint?.let { ColorFilter.tint(it) }
            )
        }
    }
    
    /**
     * Just the text part with custom styling applied to container
     */
    @Composable
    private fun AppText(
        text: String,
        config: AppIconConfig
    ) {
        Text(
            text = text,
            modifier = if (config.backgroundShape != null) {
                // Clipping first keeps the background inside the shape. Padding comes last, so it
                // sits inside the painted area.
                Modifier.clip(config.backgroundShape)
            } else {
                Modifier
            }.let { m ->
                if (config.backgroundGradient != null) {
                    m.background(config.backgroundGradient)
                } else {
                    m.background(config.backgroundColor)
                }
            }.padding(2.dp),
            color = config.textColor,
            fontSize = config.textSize,
            fontWeight = config.textWeight,
            textAlign = config.textAlign,
            maxLines = config.textMaxLines,
            overflow = TextOverflow.Ellipsis,
            letterSpacing = config.textLetterSpacing
        )
    }
    
    private fun createHexagonShape(): Shape = RoundedCornerShape(8.dp)
    
    private fun createDiamondShape(): Shape = RoundedCornerShape(8.dp)
    
    private fun createStarShape(): Shape = RoundedCornerShape(8.dp)
    
    /**
     * Convenience extension to convert AppInfo to Compose UI element
     */
    @Composable
    fun AppInfo.toIconComposable(
        config: AppIconConfig = AppIconConfig(),
        modifier: Modifier = Modifier
    ) {
        AppIcon(this, config, modifier)
    }
}
