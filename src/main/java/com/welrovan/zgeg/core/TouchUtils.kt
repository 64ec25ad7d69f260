package com.welrovan.zgeg.core

object TouchUtils {

    /**
     * Defines the direction of a swipe gesture.
     */
    enum class SwipeDirection {
        LEFT, RIGHT, UP, DOWN, NONE
    }
    
    /**
     * Represents a detected swipe gesture with direction and velocity.
     */
    data class SwipeGesture(
        val direction: SwipeDirection,
        val velocity: Float,
        val distance: Float
    )
    
    /**
     * Represents a multi-touch state.
     */
    data class MultiTouchState(
        val pointerCount: Int = 0,
        val centerX: Float = 0f,
        val centerY: Float = 0f,
        val averageDistance: Float = 0f,
        val rotationAngle: Float = 0f
    )
    
    /**
     * Calculates the swipe direction based on drag distances.
     *
     * @param deltaX The horizontal drag distance.
     * @param deltaY The vertical drag distance.
     * @return The [SwipeDirection] corresponding to the gesture.
     */
    fun getSwipeDirection(deltaX: Float, deltaY: Float): SwipeDirection {
        /**
         * The threshold is strict and in the same units as the deltas: deltaX = 50 gives NONE,
         * while deltaX = -80 with deltaY = 30 gives LEFT.
         */
        val minSwipeDistance = 50f
        
        /**
         * A diagonal drag with |deltaX| equal to |deltaY| takes the vertical branch, so (40, 40)
         * gives NONE and (60, 60) gives DOWN.
         */
        return if (kotlin.math.abs(deltaX) > kotlin.math.abs(deltaY)) {
            // Horizontal swipe
            if (deltaX > minSwipeDistance) SwipeDirection.RIGHT
            else if (deltaX < -minSwipeDistance) SwipeDirection.LEFT
            else SwipeDirection.NONE
        } else {
            // Vertical swipe
            if (deltaY > minSwipeDistance) SwipeDirection.DOWN
            else if (deltaY < -minSwipeDistance) SwipeDirection.UP
            else SwipeDirection.NONE
        }
    }
}
