package com.welrovan.zgeg.launchers.lasso

/**
 * Phases of the lasso throw animation.
 */
enum class LassoThrowPhase {
    /** Idle - no animation */
    IDLE,
    /** Cowboy is winding up the lasso */
    WIND_UP,
    /** Lasso is flying out to target */
    FLYING_OUT,
    /** Lasso is capturing the target icon */
    CAPTURING,
    /** Lasso is pulling back with captured target */
    PULLING_BACK,
    /** Target is launched */
    LAUNCHING
}
