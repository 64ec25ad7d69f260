/*
 * Constants for drawing and timing the lasso throw: stroke widths, colors, radii, phase durations
 * in milliseconds, and ratios for the flight arc and the rope sag.
 */
package com.welrovan.zgeg.launchers.lasso

import androidx.compose.ui.graphics.Color

object LassoAnimationConfig {
    // Visual appearance
    const val LASSO_STROKE_WIDTH = 10f
    const val ROPE_STROKE_WIDTH = 8f
    const val KNOT_RADIUS = 14f
    
    val LASSO_COLOR = Color(0xFFCD853F) // Peru brown
    val ROPE_COLOR = Color(0xFFDEB887) // Burlywood tan
    
    // Lasso dimensions
    const val INITIAL_LASSO_RADIUS = 180f
    /**
     * Differs from the private MIN_LASSO_RADIUS of 40f in LassoLauncher.kt.
     */
    const val MIN_LASSO_RADIUS = 80f
    
    // Animation timings
    const val WIND_UP_DURATION_MS = 300L
    const val FLYING_OUT_DURATION_MS = 800L
    const val PULLING_BACK_DURATION_MS = 700L
    const val CAPTURING_DURATION_MS = 400L
    
    // Physics
    const val FLIGHT_ARC_HEIGHT_RATIO = 0.8f
    const val ROPE_SAG_RATIO = 0.6f
}
