package com.welrovan.zgeg.core

/**
 * Data class untuk menyimpan nilai sensor 3-axis
 * @param x Nilai axis X
 * @param y Nilai axis Y
 * @param z Nilai axis Z
 */
data class SensorData(
    val x: Float = 0f,
    val y: Float = 0f,
    val z: Float = 0f
)
