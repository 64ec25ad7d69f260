package com.welrovan.zgeg.core

// Data class for audio analysis results
data class AudioData(
    val level: Float = 0f,
    val isVoice: Boolean = false,
    val timestamp: Long = 0L
)
