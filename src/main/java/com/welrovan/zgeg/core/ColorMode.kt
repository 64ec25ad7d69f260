package com.welrovan.zgeg.core

/**
 * Theme selection used by launcher screens.
 */
enum class ColorMode {
    LIGHT,   // Light mode
    DARK,    // Dark mode
    AUTO     // Follow system theme
}
