package com.welrovan.zgeg.game

/**
 * Hit tests for the game launchers. Rectangles are given by their top-left corner and size.
 */
object Collision {
    /**
     * True when the circle touches the rectangle: the point of the rectangle nearest to the
     * centre lies within the radius.
     */
    fun circleIntersectsRect(cx: Float, cy: Float, r: Float, left: Float, top: Float, w: Float, h: Float): Boolean {
        val nearestX = cx.coerceIn(left, left + w)
        val nearestY = cy.coerceIn(top, top + h)
        val dx = cx - nearestX
        val dy = cy - nearestY
        return dx * dx + dy * dy <= r * r
    }
}
