package com.welrovan.zgeg.core

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.FrameMetrics
import android.view.Window
import androidx.compose.runtime.mutableStateOf

/**
 * Performance Monitor.
 * 
 * Menggunakan:
 * - FrameMetrics API (API 24+) untuk FPS & jank detection
 * - ActivityManager.MemoryInfo untuk System RAM
 * - Runtime.totalMemory() untuk App Heap RAM
 * - Heuristic CPU estimate berdasarkan jank% dan FPS
 * - Compose State untuk UI reactivity
 * 
 * Interval logging: 3000ms (3 detik)
 */
object PerfMonitor {

    private const val TAG = "PerfMonitor"
    private const val LOG_INTERVAL_MS = 3000L

    // Jank thresholds (nanoseconds)
    private const val JANK_16_MS_NS = 16_666_666L  // > 16.67ms = Jank pada 60fps
    private const val JANK_24_MS_NS = 24_000_000L  // > 24ms

    // === Compose State untuk UI ===
    val fps = mutableStateOf(0f)
    val jankPercent16 = mutableStateOf(0f)
    val worstFrameMs = mutableStateOf(0f)
    val memoryUsageMB = mutableStateOf(0f)      // System RAM
    val heapUsageMB = mutableStateOf(0f)         // App Heap RAM
    val cpuLoadPercent = mutableStateOf(0f)      // Heuristic CPU estimate
    val appRuntimeMs = mutableStateOf(0L)        // App lifetime in ms

    // === Internal tracking ===
    private var framesInInterval = 0
    private var jankyFrames16 = 0
    private var jankyFrames24 = 0
    private var worstFrameNs: Long = 0L
    private var intervalStartNs = 0L
    private var listenerRegistered = false
    private var handler: Handler? = null
    private var logRunnable: Runnable? = null
    
    // Context untuk system queries
    private var context: Context? = null
    private var activityManager: ActivityManager? = null
    private var appStartTime: Long = 0L

    // Frame listener, disimpan agar bisa dilepas lagi di stop()
    private val frameListener = Window.OnFrameMetricsAvailableListener { _, metrics, _ ->
        val durationNs = metrics.getMetric(FrameMetrics.TOTAL_DURATION)
        // Runs once per rendered frame. The checks are strict, so a frame of exactly 16_666_666 ns
        // is not counted as janky.
        framesInInterval++
        
        if (durationNs > JANK_16_MS_NS) jankyFrames16++
        if (durationNs > JANK_24_MS_NS) jankyFrames24++
        worstFrameNs = maxOf(worstFrameNs, durationNs)
    }

    /**
     * Start monitoring dengan Window reference (untuk FrameMetrics API level 24+)
     * @param window Activity window untuk frame metrics listener
     * @param appContext Application context untuk system queries (optional, for RAM/CPU)
     */
    fun start(window: Window, appContext: Context? = null) {
        // A second start is ignored while registered, even when it passes a different window.
        if (listenerRegistered) return
        
        // Initialize context and system services
        context = appContext
        activityManager = appContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Runtime counts from this start call, not from process launch.
        appStartTime = System.currentTimeMillis()
        
        // Frame callbacks and the log runnable both run on the main looper, so the counters are
        // only ever touched from one thread.
        handler = Handler(Looper.getMainLooper())
        intervalStartNs = System.nanoTime()
        // Reset interval counters
        framesInInterval = 0
        jankyFrames16 = 0
        jankyFrames24 = 0
        worstFrameNs = 0L

        // Register frame listener
        window.addOnFrameMetricsAvailableListener(frameListener, handler)
        listenerRegistered = true

        // Periodic logging setiap 3 detik
        logRunnable = object : Runnable {
            override fun run() {
                val now = System.nanoTime()
                // Uses the measured elapsed time, not LOG_INTERVAL_MS, because postDelayed may
                // fire late. For example, 180 frames over 3000 ms gives 60 fps.
                val intervalMs = (now - intervalStartNs) / 1_000_000.0

                // Hitung metrics dalam 3 detik terakhir
                val fpsVal = if (intervalMs > 0) ((framesInInterval * 1000.0) / intervalMs).toFloat() else 0f
                // For example, 18 janky frames out of 180 gives 10%. An interval with no frames
                // reports 0.
                val jank16Pct = if (framesInInterval > 0) jankyFrames16 * 100f / framesInInterval else 0f
                val worstMs = worstFrameNs / 1_000_000f
                
                // === HEAP USAGE (App Memory) ===
                val runtime = Runtime.getRuntime()
                val usedHeap = (runtime.totalMemory() - runtime.freeMemory()) / (1024f * 1024f)
                val totalMemory = runtime.totalMemory() / (1024f * 1024f)
                
                // === SYSTEM RAM (Device Memory) ===
                var systemMemUsed = 0f
                val memInfo = ActivityManager.MemoryInfo()
                activityManager?.getMemoryInfo(memInfo)
                if (memInfo.totalMem > 0) {
                    // Stays 0 when no context was given, since totalMem is then never filled.
                    systemMemUsed = ((memInfo.totalMem - memInfo.availMem) / (1024f * 1024f))
                }
                
                // === APP RUNTIME ===
                val runtimeMs = System.currentTimeMillis() - appStartTime
                
                // === CPU LOAD (Heuristic Estimate) ===
                // Estimasi berdasarkan jank dan FPS yang terukur
                val cpuEstimate = when {
                    // Examples: 30% jank gives 90, 15% jank gives 72.5, 30 fps gives 70, 60 fps
                    // gives 44. The tiers meet at 85 when jank is 20%, and coerceIn caps jank
                    // above 50% at 100.
                    jank16Pct > 20f -> 85f + (jank16Pct - 20f) * 0.5f   // Jank parah
                    jank16Pct > 10f -> 60f + (jank16Pct - 10f) * 2.5f   // Jank ringan = 60-85% CPU
                    fpsVal < 45f -> 40f + (45f - fpsVal) * 2f            // FPS rendah
                    else -> 20f + (fpsVal * 0.4f)                        // Normal
                }.coerceIn(0f, 100f)

                // Update Compose State
                fps.value = fpsVal
                jankPercent16.value = jank16Pct
                worstFrameMs.value = worstMs
                heapUsageMB.value = usedHeap
                memoryUsageMB.value = systemMemUsed
                appRuntimeMs.value = runtimeMs
                // Must be set before the Log.d below, which reads cpuLoadPercent.value instead of
                // cpuEstimate.
                cpuLoadPercent.value = cpuEstimate

                // Log ke Logcat
                Log.d(
                    TAG,
                    "\uD83D\uDCCA FPS=${"%.1f".format(fpsVal)} | " +
                    "Jank=${"%.1f".format(jank16Pct)}% | " +
                    "Memory=${"%.1f".format(usedHeap)}MB/${"%.1f".format(totalMemory)}MB | " +
                    "CPU~${"%.0f".format(cpuLoadPercent.value)}% | " +
                    "Runtime=${runtimeMs}ms"
                )

                // Reset interval counters
                intervalStartNs = now
                // Reset right after reading. intervalStartNs takes the same now, so intervals stay
                // contiguous and no frame time is skipped.
                framesInInterval = 0
                jankyFrames16 = 0
                jankyFrames24 = 0
                worstFrameNs = 0L
                
                // Schedule next run
                handler?.postDelayed(this, LOG_INTERVAL_MS)
            }
        }
        // The first sample arrives after one full interval, and the runnable then reposts itself.
        handler?.postDelayed(logRunnable!!, LOG_INTERVAL_MS)
    }

    /**
     * Stop monitoring dan cleanup
     */
    fun stop(window: Window) {
        if (!listenerRegistered) return
        
        // A failed removal is swallowed so the handler and state cleanup below still run.
        runCatching {
            window.removeOnFrameMetricsAvailableListener(frameListener)
        }
        listenerRegistered = false
        
        logRunnable?.let { handler?.removeCallbacks(it) }
        logRunnable = null
        handler = null
        
        // Reset all metrics
        fps.value = 0f
        // Zeroed so observers see no stale values after stop.
        jankPercent16.value = 0f
        worstFrameMs.value = 0f
        memoryUsageMB.value = 0f
        heapUsageMB.value = 0f
        cpuLoadPercent.value = 0f
        appRuntimeMs.value = 0L
    }
}
