/*
 * Ends a Compose disposable effect by stopping all sensors of the launcher's sensor manager.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.DisposableEffectResult

class SensorDisposer(private val launcher: TiltAndShakeLauncher) : DisposableEffectResult {
    override fun dispose() {
        launcher.sensorManager.stopAllSensors()
    }
}
