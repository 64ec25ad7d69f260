/*
 * Captures 44.1 kHz mono 16-bit microphone audio on a background coroutine and publishes a
 * normalized loudness and a voice flag as Compose state. startAudioMonitoring builds the recorder
 * and loops over buffers. It reduces each buffer to a mean amplitude and a zero-crossing pitch
 * estimate, and writes the results on the main thread when a throttle allows. stopAudioMonitoring
 * ends the loop, releases the recorder and resets the values, and the detect methods test the
 * latest published level against fixed thresholds.
 */
package com.welrovan.zgeg.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.log10

class AudioManager(private val context: Context) {
    
    private var audioRecord: AudioRecord? = null
    private var isRecording = false
    private var recordingJob: Job? = null
    
    private val _soundLevel = mutableStateOf(0f)
    private val _isVoiceDetected = mutableStateOf(false)
    private val _audioData = mutableStateOf(AudioData())
    
    val soundLevel: MutableState<Float> = _soundLevel
    val isVoiceDetected: MutableState<Boolean> = _isVoiceDetected
    val audioData: MutableState<AudioData> = _audioData
    
    // Audio configuration
    private val sampleRate = 44100
    private val channelConfig = AudioFormat.CHANNEL_IN_MONO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * This is the platform-reported minimum for this format, used both as the recorder buffer size
     * and as the number of samples requested per read.
     */
    private val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
    
    fun hasAudioPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }
    
    fun startAudioMonitoring() {
        // Without RECORD_AUDIO it returns silently and leaves every state value unchanged.
        if (!hasAudioPermission()) return
        
        try {
            // A recorder from an earlier start is stopped and released before it is replaced.
            if (audioRecord != null) stopAudioMonitoring()
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize
            )
            
            // An uninitialized recorder is released and nulled, so no later call reads from it or
            // stops it.
            if (audioRecord?.state == AudioRecord.STATE_INITIALIZED) {
                isRecording = true
                audioRecord?.startRecording()
                
                // The scope is not tied to any lifecycle, so recordingJob is the only handle to
                // the loop, and stopAudioMonitoring cancels it.
                recordingJob = CoroutineScope(Dispatchers.IO).launch {
                    val buffer = ShortArray(bufferSize)
                    var lastUiUpdateNs = 0L
                    // Starting at -1 makes the first level differ by at least 0.05, so the first
                    // buffer is published at once.
                    var lastSentLevel = -1f
                    var lastVoice = false
                    
                    while (isRecording) {
                        // Negative error codes from read, or 0 when there is no recorder, skip
                        // analysis for that pass.
                        val samplesRead = audioRecord?.read(buffer, 0, bufferSize) ?: 0
                        
                        if (samplesRead > 0) {
                            // Calculate sound level
                            val soundLevel = calculateSoundLevel(buffer, samplesRead)
                            val isVoice = isVoicePattern(buffer, samplesRead)
                            
                            val now = System.nanoTime()
                            // It publishes if 100 ms have passed, if the level moved by 0.05 or
                            // more (0.20 to 0.26 qualifies, 0.20 to 0.24 does not), or if the
                            // voice flag flipped.
                            val shouldSend = now - lastUiUpdateNs >= 100_000_000L ||
                                abs(soundLevel - lastSentLevel) >= 0.05f ||
                                isVoice != lastVoice
                            
                            if (shouldSend) {
                                // Compose state is written on the main thread, and the loop
                                // suspends until the write finishes.
                                withContext(Dispatchers.Main) {
                                    _soundLevel.value = soundLevel
                                    _isVoiceDetected.value = isVoice
                                    _audioData.value = AudioData(
                                        level = soundLevel,
                                        isVoice = isVoice,
                                        timestamp = System.currentTimeMillis()
                                    )
                                }
                                lastSentLevel = soundLevel
                                lastVoice = isVoice
                                lastUiUpdateNs = now
                            }
                        }
                        
                        // delay is also a cancellation point, so cancelling the job ends the loop
                        // here.
                        delay(10) // Update every 10ms
                    }
                }
            } else {
                audioRecord?.release()
                audioRecord = null
            }
        } catch (e: SecurityException) {
            // Permission not granted
        } catch (e: Exception) {
            // Other error
        }
    }
    
    fun stopAudioMonitoring() {
        isRecording = false
        recordingJob?.cancel()
        audioRecord?.stop()
        audioRecord?.release()
        audioRecord = null
        
        // audioData keeps its last value, and only the level and the voice flag are reset.
        _soundLevel.value = 0f
        _isVoiceDetected.value = false
    }
    
    fun getSoundLevelDb(): Float {
        val level = _soundLevel.value
        // For example, 0.1 gives -20 dB and 1.0 gives 0 dB, while a zero level maps to a -120 dB
        // floor instead of log10(0).
        return if (level > 0) 20 * log10(level) else -120f
    }
    
    fun isClapDetected(): Boolean {
        val level = _soundLevel.value
        return level > 0.7f // High amplitude spike
    }
    
    fun isWhisperDetected(): Boolean {
        val level = _soundLevel.value
        return _isVoiceDetected.value && level < 0.3f
    }
    
    fun isLoudSpeechDetected(): Boolean {
        val level = _soundLevel.value
        return _isVoiceDetected.value && level > 0.6f
    }
    
    /**
     * It divides the mean absolute sample by 32767, so a buffer of all ±16384 gives about 0.5. The
     * caller only passes a positive length.
     */
    private fun calculateSoundLevel(buffer: ShortArray, length: Int): Float {
        var sum = 0.0
        for (i in 0 until length) {
            sum += abs(buffer[i].toDouble())
        }
        
        val average = sum / length
        val normalized = average / Short.MAX_VALUE
        
        return normalized.toFloat()
    }
    
    private fun isVoicePattern(buffer: ShortArray, length: Int): Boolean {
        // Simple voice pattern detection based on zero-crossing rate
        var zeroCrossings = 0
        
        for (i in 1 until length) {
            if ((buffer[i-1] >= 0 && buffer[i] < 0) || 
                (buffer[i-1] < 0 && buffer[i] >= 0)) {
                zeroCrossings++
            }
        }
        
        // Each cycle crosses zero twice across length samples. For example, 100 crossings in 1024
        // samples gives 100*44100/2048 = 2153 Hz after integer division, which is inside the voice
        // range.
        val frequency = (zeroCrossings * sampleRate) / (2 * length)
        
        // Human voice range (roughly 80-3400 Hz)
        return frequency in 80..3400
    }
}
