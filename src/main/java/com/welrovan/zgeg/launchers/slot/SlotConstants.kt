package com.welrovan.zgeg.launchers.slot

import androidx.compose.ui.graphics.Color

object SlotConstants {

    // Display area bounds (relative to image dimensions)
    // These define the rectangular area where app icons are shown
    const val DISPLAY_LEFT = 0.08f // X offset from left edge (0.0 - 1.0)
    const val DISPLAY_TOP = 0.36f // Y offset from top edge (0.0 - 1.0)
    /**
     * Visible width is 0.92 - 0.08 = 0.84 of the image, so RIGHT must stay above LEFT.
     */
    const val DISPLAY_RIGHT = 0.92f // Right edge position (0.0 - 1.0)
    /**
     * Visible height is 0.78 - 0.36 = 0.42 of the image, so BOTTOM must stay above TOP.
     */
    const val DISPLAY_BOTTOM = 0.78f // Bottom edge position (0.0 - 1.0)
    const val DISPLAY_PADDING_TOP = 0.05f // Top padding inside display area
    const val DISPLAY_PADDING_BOTTOM = 0.05f // Bottom padding inside display area

    // Wheel Configuration
    const val NUMBER_OF_WHEELS = 3
    /**
     * One centre per wheel, 0.3 apart. Keep the count in step with NUMBER_OF_WHEELS.
     */
    const val WHEEL_1_CENTER_X = 0.2f // Positioned in left section of display
    const val WHEEL_2_CENTER_X = 0.50f // Positioned in center of display
    const val WHEEL_3_CENTER_X = 0.80f // Positioned in right section of display
    /**
     * With centres 0.3 apart and width 0.22, neighbouring wheels leave a 0.08 gap.
     */
    const val WHEEL_WIDTH_FRACTION = 0.22f // % of machine width
    const val WHEEL_HEIGHT_FRACTION = 0.90f // % of machine height
    const val WHEEL_APPS_COUNT = 50

    // Animation
    const val SPIN_DURATION_MS = 3500L
    const val WHEEL_STAGGER_DELAY_MS = 500L // Stagger each wheel stop

    // UI Layout
    const val MACHINE_ASPECT_RATIO = 1.05f
    const val SPIN_BUTTON_TOP_MARGIN = 0.12f // Margin above SPIN button

    // LED Lights
    const val LIGHTS_MIN_ALPHA = 0.15f

    // Debug
    const val DEBUG_MODE = true

    // Colors - Casino theme (ARGB format for Long literals)
    val BACKGROUND_COLOR = Color(0xFF0D1B2A)
    val GOLD_COLOR = Color(0xFFFFD700)
    val ACCENT_GOLD = Color(0xFFFFA500)
    val CARD_BACKGROUND = Color(0xFF1B263B)
    val WHEEL_BACKGROUND = Color(0xFF415A77)
    val HIGHLIGHT_COLOR = Color(0xFF778DA9)
    val SUCCESS_COLOR = Color(0xFF2ECC71)
}
