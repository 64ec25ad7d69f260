package com.welrovan.zgeg.launchers.lasso

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the thrown lasso: the loop of lassoRadius around lassoPosition, its knot on the loop at
 * lassoRotation degrees, and the rope sagging from the cowboy's hand (ropeBottomPosition) to the knot.
 */
fun DrawScope.drawLassoWithRope(state: LassoThrowState) {
    val angle = Math.toRadians(state.lassoRotation.toDouble())
    val knot = state.lassoPosition + Offset(cos(angle).toFloat(), sin(angle).toFloat()) * state.lassoRadius
    val hand = state.ropeBottomPosition
    // The control point sits below the midpoint by the rope's length times the sag ratio.
    val sag = (knot - hand).getDistance() * LassoAnimationConfig.ROPE_SAG_RATIO
    val control = (hand + knot) / 2f + Offset(0f, sag)
    val rope = Path().apply {
        moveTo(hand.x, hand.y)
        quadraticTo(control.x, control.y, knot.x, knot.y)
    }
    drawPath(
        path = rope,
        color = LassoAnimationConfig.ROPE_COLOR,
        style = Stroke(width = LassoAnimationConfig.ROPE_STROKE_WIDTH, cap = StrokeCap.Round)
    )
    drawCircle(
        color = LassoAnimationConfig.LASSO_COLOR,
        radius = state.lassoRadius,
        center = state.lassoPosition,
        style = Stroke(width = LassoAnimationConfig.LASSO_STROKE_WIDTH)
    )
    drawCircle(color = LassoAnimationConfig.LASSO_COLOR, radius = LassoAnimationConfig.KNOT_RADIUS, center = knot)
}
