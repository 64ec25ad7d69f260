/*
 * Bundles fifteen boolean flags into one immutable value, and being a data class it gets value
 * equality, hashing, copy and toString from those flags.
 */
package com.welrovan.zgeg.launchers.scientist

/**
 * No flag has a default, so each construction supplies all fifteen, and no check links isHeavy and
 * isLight, so any combination is accepted.
 */
data class AppTraits(
    val hasBobbing: Boolean,
    val hasBubblesFast: Boolean,
    val hasBubblesSlow: Boolean,
    val hasBioLuminescence: Boolean,
    val hasRadioactiveGlow: Boolean,
    val hasSteam: Boolean,
    val hasMovingCondensation: Boolean,
    val hasHeartbeat: Boolean,
    val hasTeslaArcs: Boolean,
    val hasGlitch: Boolean,
    val hasDistortion: Boolean,
    val hasPhaseShift: Boolean,
    val hasAcidCorrosion: Boolean,
    val isHeavy: Boolean,
    val isLight: Boolean
)
