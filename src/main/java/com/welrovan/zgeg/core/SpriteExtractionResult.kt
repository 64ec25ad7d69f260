/*
 * Carries an extraction outcome: extracted images on success, or a message and optional cause on
 * failure.
 */
package com.welrovan.zgeg.core

import androidx.compose.ui.graphics.ImageBitmap

sealed class SpriteExtractionResult {
    data class Success(
        val sprites: List<ImageBitmap>
    ) : SpriteExtractionResult()

    data class Error(
        val message: String,
        val cause: Throwable? = null
    ) : SpriteExtractionResult()
}
