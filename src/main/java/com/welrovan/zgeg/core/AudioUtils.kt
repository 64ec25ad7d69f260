/*
 * Maps a normalized sound level to a display intensity and a loudness category.
 */
package com.welrovan.zgeg.core

object AudioUtils {
    
    fun levelToIntensity(level: Float): Float {
        // Doubling then clamping means 0.5 and above give 1.
        return (level * 2f).coerceIn(0f, 1f)
    }
    
    fun getSoundCategory(level: Float): SoundCategory {
        return when {
            level < 0.1f -> SoundCategory.SILENT
            level < 0.3f -> SoundCategory.QUIET
            level < 0.6f -> SoundCategory.MODERATE
            level < 0.8f -> SoundCategory.LOUD
            else -> SoundCategory.VERY_LOUD
        }
    }
}
