/*
 * Bundles one immutable snapshot of a lasso throw: phase and progress, lasso geometry, the
 * targeted app with its position and icon size, and the positions of head, rope end and captured
 * app.
 */
package com.welrovan.zgeg.launchers.lasso

import androidx.compose.ui.geometry.Offset
import com.welrovan.zgeg.core.AppInfo

data class LassoThrowState(
    val phase: LassoThrowPhase = LassoThrowPhase.IDLE,
    val progress: Float = 0f,
    val lassoPosition: Offset = Offset.Zero,
    val lassoRadius: Float = 0f,
    val lassoRotation: Float = 0f,
    val targetApp: AppInfo? = null,
    val targetPosition: Offset = Offset.Zero,
    val targetIconSize: Float = 56f,
    val cowboyHeadPosition: Offset = Offset.Zero,
    val ropeBottomPosition: Offset = Offset.Zero,
    val capturedAppPosition: Offset = Offset.Zero
)
