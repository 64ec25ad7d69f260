package com.welrovan.zgeg.game

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CollisionTest {
    // a platform 100 x 10 at (50, 200); a ball of radius 10
    private fun hits(cx: Float, cy: Float) = Collision.circleIntersectsRect(cx, cy, 10f, 50f, 200f, 100f, 10f)

    @Test
    fun circleHitsTheRectangleOnlyWithinItsRadiusOfTheNearestPoint() {
        assertTrue(hits(100f, 205f))   // centre inside
        assertTrue(hits(100f, 191f))   // 9 above the top edge
        assertFalse(hits(100f, 189f))  // 11 above
        assertTrue(hits(41f, 205f))    // 9 left of the left edge
        assertFalse(hits(161f, 205f))  // 11 right of the right edge
        assertTrue(hits(45f, 195f))    // 7.1 from the top-left corner
        assertFalse(hits(42f, 192f))   // 11.3 from the corner, though inside the padded bounding box
    }
}
