package com.welrovan.zgeg.core

/**
 * Helper class untuk kalkulasi dengan sensor data
 */
object SensorUtils {
    
    /**
     * Hitung jarak Euclidean antara dua sensor data
     * Berguna untuk deteksi movement magnitude
     */
    fun distance(a: SensorData, b: SensorData): Float {
        val dx = a.x - b.x
        val dy = a.y - b.y
        val dz = a.z - b.z
        return kotlin.math.sqrt(dx * dx + dy * dy + dz * dz)
    }
    
    /**
     * Normalisasi sensor data ke range -1 sampai 1
     */
    fun normalize(data: SensorData, maxValue: Float = 10f): SensorData {
        // Values beyond ±maxValue clamp, so x = 15 with 10 gives 1. A maxValue of 0 turns a zero
        // component into NaN, which coerceIn passes through.
        return SensorData(
            x = (data.x / maxValue).coerceIn(-1f, 1f),
            y = (data.y / maxValue).coerceIn(-1f, 1f),
            z = (data.z / maxValue).coerceIn(-1f, 1f)
        )
    }
    
    /**
     * Check apakah ada motion signifikan
     */
    fun isSignificantMovement(current: SensorData, previous: SensorData, threshold: Float = 2f): Boolean {
        // The comparison is strict, so a distance equal to threshold is not movement.
        return distance(current, previous) > threshold
    }
}
