package com.welrovan.zgeg.core

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Configuration types and presets for app icon rendering in the launcher.
 */
object AppIconUtils {

    /**
     * Determines the quality multiplier for high-resolution icon rendering.
     */
    enum class IconQuality(val multiplier: Float, val description: String) {
        /**
         * Applied to the 48 dp default size, these multipliers give 24 dp at LOW, 48 dp at MEDIUM,
         * 72 dp at HIGH and 96 dp at ULTRA.
         */
        LOW(0.5f, "Pixelated, retro feel"),
        MEDIUM(1.0f, "Standard quality"),
        HIGH(1.5f, "Crisp and clear"),
        ULTRA(2.0f, "Maximum detail"),
        /**
         * Unlike the other levels, this multiplier is not a usable scale factor: a 48 dp icon
         * times 0.0 gives 0 dp.
         */
        ADAPTIVE(0.0f, "Adapts to screen density")
    }

    /**
     * Shape of the icon container.
     */
    enum class IconShape {
        CIRCLE,
        ROUNDED,
        SQUARE,
        SQUIRCLE,
        HEXAGON,
        DIAMOND,
        STAR,
        CUSTOM
    }

    /**
     * Position of text relative to icon.
     */
    enum class TextPosition {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        OVERLAY_BOTTOM,
        OVERLAY_TOP,
        OVERLAY_CENTER,
        OVERLAY_LEFT,
        OVERLAY_RIGHT,
        FLOATING_ABOVE,
        FLOATING_BELOW,
        NONE
    }

    /**
     * Configuration for icon appearance.
     */
    data class AppIconConfig(
        // Size and Quality
        val iconSize: Dp = 48.dp,
        val iconQuality: IconQuality = IconQuality.HIGH,
        val iconShape: IconShape = IconShape.ROUNDED,
        val iconCornerRadius: Dp = 12.dp,
        val showIcon: Boolean = true,
        val iconRotation: Float = 0f,
        val iconScale: Float = 1f,
        val iconTint: Color? = null,
        val iconContentScale: ContentScale? = ContentScale.Fit,
        
        // Text Display
        val showText: Boolean = false,
        val textPosition: TextPosition = TextPosition.BOTTOM,
        val textSize: TextUnit = 12.sp,
        val textColor: Color = Color.Unspecified,
        val textWeight: FontWeight? = FontWeight.Medium,
        val textMaxLines: Int = 2,
        val textAlign: TextAlign = TextAlign.Center,
        val textLetterSpacing: TextUnit = TextUnit.Unspecified,
        val textShadowColor: Color? = null,
        val textShadowOffset: Dp = 0.dp,
        val spacing: Dp = 8.dp,
        val totalSize: Dp? = null,
        val padding: Dp = 6.dp,
        
        // Container Styling
        val backgroundColor: Color = Color.Black.copy(alpha = 0.1f),
        val backgroundShape: Shape? = RoundedCornerShape(20.dp),
        val backgroundGradient: Brush? = null,
        val borderWidth: Dp = 1.dp,
        val borderColor: Color = Color.White.copy(alpha = 0.1f),
        val borderGradient: Brush? = null,
        
        // Effects
        val shadowColor: Color? = null,
        val shadowRadius: Dp = 0.dp,
        val shadowOffset: Dp = 0.dp,
        val elevation: Dp = 0.dp,
        
        // Animation and Interaction
        val animationEnabled: Boolean = false,
        val hoverScale: Float = 1.05f,
        val pressScale: Float = 0.95f,
        val animationDuration: Int = 200,
        
        // Accessibility and Behavior
        val contentDescription: String? = null,
        val semanticsRole: String? = null,
        val clickable: Boolean = false,
        val onClick: (() -> Unit)? = null,
        val onLongClick: (() -> Unit)? = null,
        val hapticFeedback: Boolean = false,
        
        // Advanced Masking and Blurs
        val blurRadius: Dp = 0.dp,
        val overlayColor: Color? = null,
        val overlayAlpha: Float = 0f,
        val maskShape: Shape? = null,
        val clipToBounds: Boolean = false
    )

    /**
     * Ready-made icon configurations.
     */
    object Presets {
        // This preset repeats many AppIconConfig defaults explicitly, so editing those defaults
        // will not change it. Like every preset, it leaves showText false, so its text settings
        // are kept for use through copy(showText = true).
        val LAUNCHER_GRID = AppIconConfig(
            iconSize = 60.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 16.dp,
            textPosition = TextPosition.BOTTOM,
            textSize = 12.sp,
            textWeight = FontWeight.Medium,
            textMaxLines = 2,
            spacing = 8.dp,
            padding = 6.dp,
            backgroundColor = Color.Black.copy(alpha = 0.1f),
            backgroundShape = RoundedCornerShape(20.dp),
            borderWidth = 1.dp,
            borderColor = Color.White.copy(alpha = 0.1f)
        )

        // The border settings are not overridden, so the default 1 dp border at 10% white applies.
        val LIST_ITEM = AppIconConfig(
            iconSize = 40.dp,
            iconQuality = IconQuality.MEDIUM,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 10.dp,
            textPosition = TextPosition.RIGHT,
            textSize = 16.sp,
            textMaxLines = 1,
            spacing = 16.dp,
            padding = 4.dp,
            backgroundShape = RoundedCornerShape(8.dp),
            backgroundColor = Color.White.copy(alpha = 0.05f)
        )

        // iconShape and backgroundShape are separate fields, so a circular look needs both to be
        // set, as here. The default 12 dp corner radius and the default 1 dp border at 10% white
        // still carry over.
        val MINIMAL_CIRCLE = AppIconConfig(
            iconSize = 48.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.CIRCLE,
            showText = false,
            textPosition = TextPosition.NONE,
            backgroundColor = Color.White.copy(alpha = 0.08f),
            backgroundShape = CircleShape,
            padding = 8.dp,
            elevation = 2.dp
        )

        // Without startY and endY, verticalGradient spans the whole drawn height, from transparent
        // at the top to 70% black at the bottom. The default backgroundColor and the 20 dp rounded
        // backgroundShape are kept alongside it.
        val OVERLAY_TEXT = AppIconConfig(
            iconSize = 64.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 12.dp,
            textPosition = TextPosition.OVERLAY_BOTTOM,
            textSize = 11.sp,
            textColor = Color.White,
            textMaxLines = 1,
            backgroundGradient = Brush.verticalGradient(
                listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f))
            )
        )

        // With ULTRA at 2.0, the 96 dp size multiplies to 192 dp.
        val HERO_DISPLAY = AppIconConfig(
            iconSize = 96.dp,
            iconQuality = IconQuality.ULTRA,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 24.dp,
            textPosition = TextPosition.BOTTOM,
            textSize = 18.sp,
            textWeight = FontWeight.Medium,
            spacing = 16.dp,
            padding = 12.dp,
            elevation = 8.dp,
            borderWidth = 2.dp,
            borderColor = Color.White.copy(alpha = 0.2f),
            backgroundColor = Color.Black.copy(alpha = 0.1f),
            backgroundShape = RoundedCornerShape(28.dp)
        )

        // Text, border and shadow share one color, and the border uses it at half alpha.
        // textMaxLines stays at the default of 2 even though the text is overlaid.
        val GAMING_NEON = AppIconConfig(
            iconSize = 72.dp,
            iconQuality = IconQuality.ULTRA,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 16.dp,
            textPosition = TextPosition.OVERLAY_BOTTOM,
            textSize = 10.sp,
            textColor = Color(0xFF00FF88),
            textWeight = FontWeight.Bold,
            backgroundColor = Color(0xFF0D1117).copy(alpha = 0.9f),
            backgroundShape = RoundedCornerShape(20.dp),
            borderWidth = 2.dp,
            borderColor = Color(0xFF00FF88).copy(alpha = 0.5f),
            shadowColor = Color(0xFF00FF88),
            shadowRadius = 8.dp
        )

        // textColor is set to a fixed dark tone instead of the default Color.Unspecified. The
        // background is opaque white rather than the default translucent black.
        val CORPORATE_PREMIUM = AppIconConfig(
            iconSize = 48.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 12.dp,
            textPosition = TextPosition.RIGHT,
            textSize = 16.sp,
            textColor = Color(0xFF2E3440),
            textWeight = FontWeight.Medium,
            spacing = 16.dp,
            backgroundColor = Color.White,
            backgroundShape = RoundedCornerShape(8.dp),
            borderWidth = 1.dp,
            borderColor = Color(0xFFE0E0E0),
            elevation = 4.dp
        )
    }

    /**
     * Theme variants for the app icons.
     */
    enum class ThemeVariant {
        LIGHT,
        DARK,
        AUTO,
        HIGH_CONTRAST,
        COLORFUL,
        MONOCHROME
    }
}
