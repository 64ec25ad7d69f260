/*
 * Checks the app's own SensorManager, not the Android one reached through its shadow: two
 * startAccelerometer calls register one listener, and stopAllSensors removes it.
 */
package com.welrovan.zgeg.core

import android.content.Context
import android.hardware.Sensor
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder

@RunWith(RobolectricTestRunner::class)
class SensorManagerTest {
    @Test
    fun startingASensorTwiceLeavesOneListenerThatStopUnregisters() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val system = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager)
        // Robolectric's sensor service lists only the sensors added to it, so the accelerometer is
        // added before the app's manager is built.
        system.addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build())
        val sensors = SensorManager(context)
        sensors.startAccelerometer()
        sensors.startAccelerometer()
        assertEquals(1, system.listeners.size)
        sensors.stopAllSensors()
        assertEquals(0, system.listeners.size)
    }
}
