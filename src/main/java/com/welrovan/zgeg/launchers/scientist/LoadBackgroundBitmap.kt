/*
 * Decodes a bundled background image from app assets off the main thread and publishes it into
 * Compose state for the caller to draw.
 */
package com.welrovan.zgeg.launchers.scientist

import android.content.Context
import android.graphics.BitmapFactory

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadBackgroundBitmap(
    context: Context,
    backgroundBitmap: MutableState<ImageBitmap?>,
) {
    withContext(Dispatchers.IO) {
        // Any failure, such as a missing asset, is only printed and leaves the state as it was.
        try {
            val bitmap = context.assets.open("scientist/background.png").use { stream ->
                BitmapFactory.decodeStream(stream)
            }
            backgroundBitmap.value = bitmap.asImageBitmap()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
