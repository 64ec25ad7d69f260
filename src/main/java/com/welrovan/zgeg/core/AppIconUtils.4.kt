package com.welrovan.zgeg.core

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
 * Holds only nested types and no state, so the single shared instance stays unchanged at runtime.
 */
object AppIconUtils {

    // ========== Icon quality ==========
    enum class IconQuality(
        val multiplier: Float,
        val description: String
    ) {
        /**
         * Multipliers are relative to MEDIUM at 1.0, so LOW is half that and ULTRA is twice that;
         * a 48dp base would give 24dp and 96dp.
         */
        LOW(0.5f, "Pixelated, retro feel"),      // q < 1: pixelated
        MEDIUM(1.0f, "Standard quality"),        // q = 1: normal
        HIGH(1.5f, "Crisp and clear"),           // q > 1: sharp
        ULTRA(2.0f, "Maximum detail"),
        /**
         * Its multiplier is 0, so multiplying a size by it directly gives zero; ADAPTIVE has to be
         * resolved from screen density before the multiplier is used.
         */
        ADAPTIVE(0.0f, "Adapts to screen density") // Based on screen density
    }

    enum class IconShape {
        CIRCLE,           // Circle
        ROUNDED,          // Rounded corners
        SQUARE,           // Square
        SQUIRCLE,         // Square with rounded corners (iOS style)
        HEXAGON,          // Hexagon
        DIAMOND,          // Diamond
        STAR,             // Star
        CUSTOM            // Custom
    }

    enum class TextPosition {
        TOP,              // Horizontal text above
        BOTTOM,           // Horizontal text below
        LEFT,             // Text left of the icon
        RIGHT,            // Text right of the icon
        OVERLAY_BOTTOM,   // Text over the bottom of the icon
        OVERLAY_TOP,      // Text over the top of the icon
        OVERLAY_CENTER,   // Text in the middle of the icon
        OVERLAY_LEFT,     // Text over the left of the icon
        OVERLAY_RIGHT,    // Text over the right of the icon
        FLOATING_ABOVE,   // Text floating above the icon
        FLOATING_BELOW,   // Text floating below the icon
        NONE             // No text
    }

    // ========== Animation options ==========
    enum class AnimationType {
        NONE,
        SCALE,            // Grow/shrink
        ROTATION,         // Rotate
        BOUNCE,           // Bounce
        PULSE,            // Pulse
        SHAKE,            // Shake
        GLOW             // Glow
    }

    /**
     * A plain class, not a data class, so there is no copy() and equals compares identity; two
     * configs with the same values are not equal. Changing one setting means building a new
     * instance with named arguments. Its defaults give a 48dp rounded icon with a two-line label
     * below, not clickable and with no click handlers.
     */
    class AppIconConfig(
        // Icon settings
        val iconSize: Dp = 48.dp,
        val iconQuality: IconQuality = IconQuality.MEDIUM,
        val iconShape: IconShape = IconShape.ROUNDED,
        val iconCornerRadius: Dp = 8.dp,
        val showIcon: Boolean = true,
        val iconRotation: Float = 0f, // Icon rotation (degrees)
        val iconScale: Float = 1f, // Icon scale
        val iconTint: Color? = null, // Tint color for the icon
        val iconContentScale: ContentScale = ContentScale.Fit,

        // Text settings
        val showText: Boolean = true,
        val textPosition: TextPosition = TextPosition.BOTTOM,
        val textSize: TextUnit = 12.sp,
        val textColor: Color = Color.Black,
        val textWeight: FontWeight = FontWeight.Normal,
        val textMaxLines: Int = 2,
        val textAlign: TextAlign = TextAlign.Center,
        val textLetterSpacing: TextUnit = TextUnit.Unspecified,
        val textShadowColor: Color? = null,
        val textShadowOffset: Dp = 1.dp,

        // Layout settings
        val spacing: Dp = 8.dp,
        val totalSize: Dp? = null, // Total size (icon + text)
        val padding: Dp = 0.dp,

        // Style settings
        val backgroundColor: Color = Color.Transparent,
        val backgroundShape: Shape? = null,
        val backgroundGradient: Brush? = null,
        val borderWidth: Dp = 0.dp,
        val borderColor: Color = Color.Transparent,
        val borderGradient: Brush? = null,
        val shadowColor: Color? = null,
        val shadowRadius: Dp = 0.dp,
        val shadowOffset: Dp = 0.dp,
        val elevation: Dp = 0.dp,

        // Animation settings
        val animationEnabled: Boolean = false,
        val hoverScale: Float = 1.1f,
        val pressScale: Float = 0.95f,
        val animationDuration: Int = 150,

        // Accessibility
        val contentDescription: String? = null,
        val semanticsRole: String? = null,

        // Interaction
        val clickable: Boolean = false,
        val onClick: (() -> Unit)? = null,
        val onLongClick: (() -> Unit)? = null,
        val hapticFeedback: Boolean = true,

        // Advanced
        val blurRadius: Dp = 0.dp, // Blur effect
        val overlayColor: Color? = null, // Overlay color
        val overlayAlpha: Float = 0.5f,
        val maskShape: Shape? = null, // Mask shape for the icon
        val clipToBounds: Boolean = true
    )



}
