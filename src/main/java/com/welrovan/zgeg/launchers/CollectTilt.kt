/*
 * Copies gravity's x reading into tiltX whenever it changes, and suspends until the calling
 * coroutine is cancelled.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import com.welrovan.zgeg.core.SensorData

internal suspend fun collectTilt(
    gravity: MutableState<SensorData>,
    tiltX: MutableState<Float>
) {
    snapshotFlow {
        gravity.value.x
    }.collect(TiltXCollector(tiltX))
}
