/*
 * Moves the target app index one step per call while the gravity X component is tilted at least 3
 * units. The last scroll time and direction persist between calls through shared state.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.SensorData
import kotlin.math.abs

fun scrollByTilt(
    apps: MutableState<List<AppInfo>>,
    gravity: MutableState<SensorData>,
    lastTiltDirection: MutableState<Int>,
    lastScrollTime: MutableState<Long>,
    targetIndex: MutableState<Int>
) {
    if (apps.value.isEmpty()) return
    
    val currentTime = System.currentTimeMillis()
    val tiltMagnitude = abs(gravity.value.x)
    
    val scrollDirection = if (gravity.value.x > 0f) 1 else -1
    
    // Dropping below 3 resets the direction, which is the only way to allow a reversal.
    if (tiltMagnitude < 3f) {
        lastTiltDirection.value = 0
    } else if (tiltMagnitude >= 3f) {
        val minTilt = 2f
        val maxTilt = 10f
        val maxInterval = 500L
        val minInterval = 100L
        // A stronger tilt shortens the delay between scroll steps
        val intensityRatio = ((tiltMagnitude - minTilt) / (maxTilt - minTilt)).coerceIn(0f, 1f)
        // Example: a tilt of 6 gives a ratio of 0.5 and a 300ms interval; 10 or more gives 100ms;
        // the 3 threshold gives 450ms.
        val scrollInterval = (maxInterval - (maxInterval - minInterval) * intensityRatio).toLong()
        
        if (currentTime - lastScrollTime.value > scrollInterval &&
            (lastTiltDirection.value == 0 || lastTiltDirection.value == scrollDirection)) {
            
            // Adding the size before the modulo wraps backward steps: from index 0 with 5 apps,
            // the result is 4.
            targetIndex.value = (targetIndex.value + scrollDirection + apps.value.size) % apps.value.size
            lastScrollTime.value = currentTime
            lastTiltDirection.value = scrollDirection
        }
    }
}
