package com.welrovan.zgeg.core

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Declares only nested types and holds no state.
 */
object AppIconUtils {

    // ============================================
    // VISUAL QUALITY & RENDERING
    // ============================================

    enum class IconQuality(val multiplier: Float, val description: String) {
        /**
         * Fixed levels run from 0.5 to 2.0 in steps of 0.5, ascending in declaration order.
         */
        LOW(0.5f, "Pixelated, retro feel"),
        MEDIUM(1.0f, "Standard quality"),
        HIGH(1.5f, "Crisp and clear"),
        ULTRA(2.0f, "Maximum detail"),
        /**
         * ADAPTIVE's 0f marks it rather than scaling it: multiplying a size by it gives zero, so a
         * density-based factor has to be resolved for this entry instead of reading multiplier.
         */
        ADAPTIVE(0f, "Adapts to screen density")
    }

    enum class IconShape {
        /**
         * No entry carries geometry, so the outline for CUSTOM has to be supplied outside this
         * enum.
         */
        CIRCLE, ROUNDED, SQUARE, SQUIRCLE, HEXAGON, DIAMOND, STAR, CUSTOM
    }

    enum class TextPosition {
        TOP, BOTTOM, LEFT, RIGHT, 
        OVERLAY_BOTTOM, OVERLAY_TOP, OVERLAY_CENTER,
        OVERLAY_LEFT, OVERLAY_RIGHT,
        FLOATING_ABOVE, FLOATING_BELOW,
        /**
         * NONE is separate from AppIconConfig.showText, so hidden text can be expressed either
         * way.
         */
        NONE
    }

    // ============================================
    // ICON CONFIGURATION
    // ============================================

    data class AppIconConfig(
        // Basic sizing
        val iconSize: Dp,
        val iconQuality: IconQuality,
        val iconShape: IconShape,
        val iconCornerRadius: Dp,
        val showIcon: Boolean,
        val iconRotation: Float,
        val iconScale: Float,
        val iconTint: Color?,
        val iconContentScale: ContentScale,

        // Text
        val showText: Boolean,
        val textPosition: TextPosition,
        val textSize: TextUnit,
        val textColor: Color,
        val textWeight: FontWeight,
        val textMaxLines: Int,
        val textAlign: TextAlign,
        val textLetterSpacing: TextUnit,
        val textShadowColor: Color?,
        val textShadowOffset: Dp,

        // Layout
        val spacing: Dp,
        val totalSize: Dp?,
        val padding: Dp,
        val backgroundColor: Color,
        val backgroundShape: Shape?,
        val backgroundGradient: Brush?,
        val borderWidth: Dp,
        val borderColor: Color,
        val borderGradient: Brush?,
        val shadowColor: Color?,
        val shadowRadius: Dp,
        val shadowOffset: Dp,
        val elevation: Dp,

        // Animation
        val animationEnabled: Boolean,
        val hoverScale: Float,
        val pressScale: Float,
        val animationDuration: Int,

        // Behavior
        val contentDescription: String?,
        val semanticsRole: String?,
        val clickable: Boolean,
        val onClick: (() -> Unit)?,
        val onLongClick: (() -> Unit)?,
        val hapticFeedback: Boolean,

        // Advanced effects
        val blurRadius: Dp,
        val overlayColor: Color?,
        val overlayAlpha: Float,
        val maskShape: Shape?,
        val clipToBounds: Boolean
    )

}
