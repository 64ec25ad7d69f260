/*
 * Writes each emitted float into the tiltX state, so Compose readers see the latest value.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class TiltXCollector(private val tiltX: MutableState<Float>) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        tiltX.value = value
    }
}
