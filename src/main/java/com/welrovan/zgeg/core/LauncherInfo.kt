/*
 * Holds the display data for one launcher entry: its factory type, texts, categories defaulting to
 * utilities, and optional banner and card styling, where null means no value given.
 */
package com.welrovan.zgeg.core

import androidx.compose.ui.graphics.Color

data class LauncherInfo(
    val type: LauncherFactory.LauncherType,
    val name: String,
    val tagline: String,
    val description: String,
    val explanation: String = "",
    val categories: List<LauncherCategory> = listOf(LauncherCategory.UTILITIES), // Default to UTILITIES
    val bannerColor: Color? = null,
    val bannerImageRes: Int? = null, // Resource ID for banner image (optional)
    val cardBackgroundColor: Color? = null,
    val textColor: Color? = null
)
