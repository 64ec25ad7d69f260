package com.welrovan.zgeg.core

/**
 * Available animated background styles for a launcher screen.
 */
enum class BackgroundEffect {
    GRADIENT_WAVE,     // Smooth gradient waves
    PARTICLE_FIELD,    // Floating particles
    COLOR_SHIFT,       // Subtle color transitions
    GEOMETRIC         // Geometric patterns
}
