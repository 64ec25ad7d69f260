/*
 * Bundles eight nullable ImageBitmap fields into one read-only value, so each must be null-checked
 * before use.
 */
package com.welrovan.zgeg.launchers.timberman

import androidx.compose.ui.graphics.ImageBitmap

data class GameAssets(
    val background: ImageBitmap?,
    val branch: ImageBitmap?,
    val branch1: ImageBitmap?,
    val trunk1: ImageBitmap?,
    val trunk2: ImageBitmap?,
    val stump: ImageBitmap?,
    val rip: ImageBitmap?,
    val man: ImageBitmap?
)
