package com.welrovan.zgeg.core

import androidx.compose.ui.graphics.Color

/**
 * Configuration for a launcher
 */
data class LauncherConfig(
    val name: String = "Custom Launcher",
    val backgroundColor: Color = Color.Black,
    val overrideWallpaper: Boolean = false,
    val usesPermissions: List<String> = emptyList(),
    val usesSensors: Boolean = false,
    val usesAudio: Boolean = false,
    val usesCamera: Boolean = false,
    val usesLocation: Boolean = false,
    val edgeToEdge: Boolean = false
)
