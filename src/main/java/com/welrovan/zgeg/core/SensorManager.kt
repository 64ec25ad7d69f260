package com.welrovan.zgeg.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * SensorManager wrapper untuk mengelola akses sensor Android
 * Sistem terpisah untuk menangani semua operasi sensor
 * 
 * Contoh penggunaan:
 * ```
 * val sensorManager = SensorManager(context)
 * sensorManager.startAccelerometer()
 * val data by sensorManager.accelerometerData
 * ```
 */
class SensorManager(private val context: Context) {
    
    /**
     * The non-null cast throws during construction if the service is absent.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager
    /**
     * Holds one listener per sensor type. Starting the same type again unregisters and replaces
     * the stored entry.
     */
    private val sensorListeners = mutableMapOf<Int, SensorEventListener>()
    
    // Accelerometer data - akselerasi termasuk gravitasi
    private val _accelerometerData = mutableStateOf(SensorData())
    /**
     * Exposed as MutableState, so callers can also write it. The next sensor event overwrites any
     * such write.
     */
    val accelerometerData: MutableState<SensorData> = _accelerometerData
    
    // Gyroscope data - kecepatan rotasi angular
    private val _gyroscopeData = mutableStateOf(SensorData())
    val gyroscopeData: MutableState<SensorData> = _gyroscopeData
    
    // Gravity data - vektor gravitasi
    private val _gravityData = mutableStateOf(SensorData())
    val gravityData: MutableState<SensorData> = _gravityData
    
    // Magnetic field data - medan magnet lingkungan
    private val _magneticFieldData = mutableStateOf(SensorData())
    val magneticFieldData: MutableState<SensorData> = _magneticFieldData
    
    // Light sensor - intensitas cahaya ambien
    private val _lightData = mutableStateOf(0f)
    val lightData: MutableState<Float> = _lightData
    
    // Proximity sensor - deteksi proximity jarak dekat
    private val _proximityData = mutableStateOf(0f)
    val proximityData: MutableState<Float> = _proximityData
    
    /**
     * Mulai listening ke accelerometer
     */
    fun startAccelerometer() {
        // Three-axis sensors deliver x, y and z at indices 0 to 2.
        startSensor(Sensor.TYPE_ACCELEROMETER) { data ->
            _accelerometerData.value = SensorData(
                x = data[0],
                y = data[1],
                z = data[2]
            )
        }
    }
    
    /**
     * Mulai listening ke gyroscope
     * Mengukur rotasi sudut dalam rad/s
     */
    fun startGyroscope() {
        startSensor(Sensor.TYPE_GYROSCOPE) { data ->
            _gyroscopeData.value = SensorData(
                x = data[0],
                y = data[1],
                z = data[2]
            )
        }
    }
    
    /**
     * Mulai listening ke gravity sensor
     * Mengukur arah dan besar gravitasi
     */
    fun startGravity() {
        startSensor(Sensor.TYPE_GRAVITY) { data ->
            _gravityData.value = SensorData(
                x = data[0],
                y = data[1],
                z = data[2]
            )
        }
    }
    
    /**
     * Mulai listening ke magnetic field sensor
     */
    fun startMagneticField() {
        startSensor(Sensor.TYPE_MAGNETIC_FIELD) { data ->
            _magneticFieldData.value = SensorData(
                x = data[0],
                y = data[1],
                z = data[2]
            )
        }
    }
    
    /**
     * Mulai listening ke light sensor
     * Mengukur intensitas cahaya dalam lux
     */
    fun startLight() {
        // Light and proximity deliver a single value at index 0.
        startSensor(Sensor.TYPE_LIGHT) { data ->
            _lightData.value = data[0]
        }
    }
    
    /**
     * Mulai listening ke proximity sensor
     * Mendeteksi keberadaan objek dekat dengan sensor
     */
    fun startProximity() {
        startSensor(Sensor.TYPE_PROXIMITY) { data ->
            _proximityData.value = data[0]
        }
    }
    
    /**
     * Stop semua sensor listeners
     * PENTING: Panggil ini di onDestroy agar hemat baterai
     */
    fun stopAllSensors() {
        sensorListeners.forEach { (_, listener) ->
            sensorManager.unregisterListener(listener)
        }
        // Clearing the map lets each start function register again afterwards.
        sensorListeners.clear()
    }
    
    /**
     * Stop specific sensor listener
     * @param sensorType Tipe sensor dari android.hardware.Sensor
     */
    fun stopSensor(sensorType: Int) {
        sensorListeners[sensorType]?.let {
            sensorManager.unregisterListener(it)
            // Unregisters before dropping the entry. A type that was never started is a no-op.
            sensorListeners.remove(sensorType)
        }
    }
    
    /**
     * Check apakah device punya sensor tertentu
     * @param sensorType Tipe sensor dari android.hardware.Sensor
     */
    fun isSensorAvailable(sensorType: Int): Boolean {
        return sensorManager.getDefaultSensor(sensorType) != null
    }
    
    /**
     * Get intensitas shake (untuk deteksi shake motion)
     * Return magnitude dari acceleration
     */
    fun getShakeIntensity(): Float {
        val data = _accelerometerData.value
        // Accelerometer data includes gravity, so a device at rest reads about 9.8, not 0. For
        // example, (0, 0, 9.81) gives 9.81.
        return kotlin.math.sqrt(data.x * data.x + data.y * data.y + data.z * data.z)
    }
    
    /**
     * Get tilt angle dari gravity sensor
     * Return nilai dalam derajat (-180 sampai 180)
     */
    fun getTiltAngle(): Float {
        val data = _gravityData.value
        // Measures the angle of gravity from +y toward +x. (0, 9.81, 0) gives 0 and (9.81, 0, 0)
        // gives 90. Before any event both inputs are 0 and the result is 0.
        return kotlin.math.atan2(data.x.toDouble(), data.y.toDouble()).toFloat() * 180f / kotlin.math.PI.toFloat()
    }
    
    /**
     * Internal helper untuk start sensor listener
     * Mengatur registration dan callback handling
     */
    private fun startSensor(sensorType: Int, onDataChanged: (FloatArray) -> Unit) {
        val sensor = sensorManager.getDefaultSensor(sensorType)
        // Without the sensor nothing is registered and the state keeps its zero default.
        // isSensorAvailable tells the two cases apart.
        if (sensor != null) {
            val sensorListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    // Callbacks copy the values at once into new state objects and do not keep the
                    // array.
                    onDataChanged(event.values)
                }
                
                // Accuracy changes are ignored, and only values are forwarded.
                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                }
            }
            // A listener from an earlier start of this type is unregistered before it is replaced.
            stopSensor(sensorType)
            sensorListeners[sensorType] = sensorListener
            
            // Register listener dengan SENSOR_DELAY_UI
            sensorManager.registerListener(
                sensorListener,
                sensor,
                android.hardware.SensorManager.SENSOR_DELAY_UI
            )
        }
    }
}
