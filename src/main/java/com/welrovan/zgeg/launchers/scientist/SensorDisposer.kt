/*
 * Stops every sensor of the launcher's sensor manager when the owning Compose effect is disposed.
 */
package com.welrovan.zgeg.launchers.scientist

import androidx.compose.runtime.DisposableEffectResult

private class SensorDisposer(private val launcher: ScientistLauncher) : DisposableEffectResult {
    override fun dispose() {
        launcher.sensorManager.stopAllSensors()
    }
}
