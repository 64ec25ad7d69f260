package com.welrovan.zgeg.core

/**
 * App categories for filtering
 */
enum class AppCategory {
    /**
     * Keyword matching in AppManager can place an app in several categories or none.
     */
    GAMES,
    SOCIAL,
    PRODUCTIVITY,
    MEDIA,
    UTILITIES
}
