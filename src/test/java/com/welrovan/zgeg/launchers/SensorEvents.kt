package com.welrovan.zgeg.launchers

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

/**
 * Adds gravity and accelerometer sensors to Robolectric's sensor manager (before the launcher's UI
 * starts them) and sends events to the listeners registered for them.
 */
class SensorEvents(context: Context) {
    private val manager = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private val sensors = listOf(Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER)
        .associateWith { type -> SensorBuilder.newBuilder().setType(type).build().also { manager.addSensor(it) } }

    fun send(type: Int, x: Float, y: Float, z: Float) {
        val sensor = sensors.getValue(type)
        manager.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, y, z)).build(), sensor
        )
    }

    fun tilt(x: Float) = send(Sensor.TYPE_GRAVITY, x, 0f, 9.8f)

    /** An accelerometer sample of magnitude 20, above the shake threshold of 12. */
    fun shake() = send(Sensor.TYPE_ACCELEROMETER, 12f, 16f, 0f)

    fun atRest() = send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f)
}
