package com.welrovan.zgeg.launchers.lasso

private const val DEBUG_MODE = false

private const val COWBOY_CANVAS_HEIGHT_DP = 350
private const val COWBOY_MAX_SCALE = 8f
private const val COWBOY_ANIMATION_SPEED_MS = 75L

private const val MIN_PATH_POINTS = 20
private const val MAX_CLOSURE_DISTANCE = 100f
/**
 * This file-private 40f is separate from LassoAnimationConfig.MIN_LASSO_RADIUS, which is 80f.
 */
private const val MIN_LASSO_RADIUS = 40f
private const val MAX_RADIUS_VARIANCE_RATIO = 0.4f
private const val APP_DETECTION_THRESHOLD_RATIO = 0.7f
