/*
 * Launcher groupings, each carrying a human-readable display name.
 */
package com.welrovan.zgeg.core

enum class LauncherCategory(val displayName: String) {
    GAMES("Games"),
    SENSORS("Sensors"),
    UTILITIES("Utilities"),
    SHOWCASE("Showcase")
}
