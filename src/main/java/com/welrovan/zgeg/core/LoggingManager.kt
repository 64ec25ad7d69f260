/*
 * Records app log lines and frame-performance samples in two in-memory queues, and appends the
 * queued entries to two files in the app's private files directory on IO coroutines. Each record
 * call checks the "logging_enabled" preference, adds its entry to a queue, bumps a
 * Compose-observable counter, trims the queue to a cap, and starts a file write when the queue
 * size reaches a multiple of a fixed batch size. Writers remove entries from the queue as they
 * write them. exportLogs first waits for both writers, then packs the newest part of each file
 * into a share chooser; clearAllLogs resets queues, counters and files.
 */
package com.welrovan.zgeg.core

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The context supplies the files directory, the settings preferences and package info; the init
 * block already uses all three, since its two entries are recorded during construction.
 */
class LoggingManager(private val context: Context) {

    /**
     * exception holds the text built in log from the throwable, or null when none was passed.
     */
    data class LogEntry(
        val timestamp: String,
        val level: String,
        val tag: String,
        val message: String,
        val exception: String? = null
    )

    /**
     * The field order matches the CSV columns written by writePerfLogsToFile and the header added
     * in exportLogs.
     */
    data class PerfLogEntry(
        val timestamp: String,
        val fps: Float,
        val jankPercent: Float,
        val worstFrameMs: Float,
        val launcherType: String?,
        val action: String
    )

    /**
     * One formatter is shared by both record paths and gives millisecond precision in the device's
     * default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    /**
     * A concurrent queue lets record calls add while an IO writer polls; each entry is written at
     * most once, because poll removes it.
     */
    private val logQueue = ConcurrentLinkedQueue<LogEntry>()
    private val perfQueue = ConcurrentLinkedQueue<PerfLogEntry>()
    private val logFile = File(context.filesDir, LOG_FILE_NAME)
    private val perfLogFile = File(context.filesDir, PERF_LOG_FILE_NAME)
    /** SettingsManager's preferences: while its "logging_enabled" is false, no entry is recorded. */
    private val settingsPrefs = context.getSharedPreferences("launcher_settings", Context.MODE_PRIVATE)

    /**
     * Counts the entries recorded since construction or the last clearAllLogs, so trimming and
     * draining the queue never lower it; Compose readers recompose when it changes.
     */
    val totalLogEntries: MutableState<Int> = mutableStateOf(0)
    val totalPerfEntries: MutableState<Int> = mutableStateOf(0)

    init {
        /**
         * These entries count toward totalLogEntries and are skipped like any other when logging
         * is disabled.
         */
        logInfo(TAG, "Logging initialized")
        logInfo("DeviceInfo", getDeviceInfo())
    }

    fun logDebug(tag: String, message: String, exception: Throwable? = null) {
        log("DEBUG", tag, message, exception)
    }

    fun logInfo(tag: String, message: String, exception: Throwable? = null) {
        log("INFO", tag, message, exception)
    }

    fun logWarning(tag: String, message: String, exception: Throwable? = null) {
        log("WARN", tag, message, exception)
    }

    fun logError(tag: String, message: String, exception: Throwable? = null) {
        log("ERROR", tag, message, exception)
    }

    fun logPerformance(
        fps: Float,
        jankPercent: Float,
        worstFrameMs: Float,
        launcherType: String? = null,
        action: String = "frame_metrics"
    ) {
        if (!isLoggingEnabled()) return
        val timestamp = dateFormat.format(Date())
        val entry = PerfLogEntry(
            timestamp = timestamp,
            fps = fps,
            jankPercent = jankPercent,
            worstFrameMs = worstFrameMs,
            launcherType = launcherType,
            action = action
        )

        perfQueue.add(entry)
        // The counter is bumped before trimming, so a dropped sample still counts.
        totalPerfEntries.value++

        // Keep only recent entries
        while (perfQueue.size > MAX_LOG_ENTRIES) {
            // The oldest samples go first; at 10,001 queued entries, one poll brings the queue
            // back to the cap.
            perfQueue.poll()
        }

        // Write periodically
        if (perfQueue.size % 100 == 0) {
            // A batch is written whenever the queue holds a multiple of 100 samples; the writer
            // empties the queue, so the count then climbs from zero again.
            writePerfLogsToFile()
        }
    }

    fun logLauncherEvent(launcherType: String, event: String, details: String = "") {
        // ("home", "started", "") gives "Launcher[home] started", and details "x" give
        // "Launcher[home] started - x"; whitespace-only details are dropped.
        val message = "Launcher[$launcherType] $event${if (details.isNotBlank()) " - $details" else ""}"
        logInfo("LauncherEvent", message)
    }

    fun logLauncherError(launcherType: String, error: String, exception: Throwable? = null) {
        val message = "Launcher[$launcherType] Error: $error"
        logError("LauncherError", message, exception)
    }

    fun logAppLaunch(appName: String, launcherType: String, success: Boolean, timeTaken: Long? = null) {
        val status = if (success) "SUCCESS" else "FAILED"
        // With success true and timeTaken 120, the message reads "App Launch [Clock] via home:
        // SUCCESS (120ms)".
        val timeMsg = if (timeTaken != null) " (${timeTaken}ms)" else ""
        val message = "App Launch [$appName] via $launcherType: $status$timeMsg"
        logInfo("AppLaunch", message)
    }

    /**
     * A missing key counts as enabled.
     */
    private fun isLoggingEnabled() = settingsPrefs.getBoolean("logging_enabled", true)

    private fun log(level: String, tag: String, message: String, throwable: Throwable?) {
        if (!isLoggingEnabled()) return
        val timestamp = dateFormat.format(Date())
        // The text is the simple class name, the message, then one stack frame per line.
        val exceptionString = throwable?.let { "${it.javaClass.simpleName}: ${it.message}\n${it.stackTrace.joinToString("\n")}" }

        val entry = LogEntry(
            timestamp = timestamp,
            level = level,
            tag = tag,
            message = message,
            exception = exceptionString
        )

        logQueue.add(entry)
        totalLogEntries.value++

        // Also log to Android's Logcat
        when (level) {
            "DEBUG" -> Log.d(tag, message, throwable)
            "INFO" -> Log.i(tag, message, throwable)
            "WARN" -> Log.w(tag, message, throwable)
            "ERROR" -> Log.e(tag, message, throwable)
        }

        // Keep logs manageable
        while (logQueue.size > MAX_LOG_ENTRIES) {
            // Logcat above receives the throwable itself, not the formatted text; the queue is
            // then trimmed to the cap, oldest entries first.
            logQueue.poll()
        }

        // Write to file periodically
        if (logQueue.size % 50 == 0) {
            // Plain log lines are flushed in batches of 50, half the performance batch size.
            writeLogsToFile()
        }
    }

    /**
     * Each call launches in a new scope that no lifecycle cancels; the returned Job lets
     * exportLogs wait for the write to finish.
     */
    private fun writeLogsToFile(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                if (logFile.length() > MAX_LOG_SIZE) {
                    // Rotate log file
                    val backupFile = File(context.filesDir, "$LOG_FILE_NAME.old")
                    // After the rename, the FileWriter below starts a fresh file; the size check
                    // runs before each write, so a file can pass 50 MB by one batch.
                    logFile.renameTo(backupFile)
                }

                FileWriter(logFile, true).use { writer ->
                    var entry: LogEntry?
                    while (logQueue.poll().also { entry = it } != null) {
                        // The loop runs until poll returns null, so entries added while writing go
                        // into this same batch.
                        writer.append("${entry!!.timestamp} [${entry!!.level}] ${entry!!.tag}: ${entry!!.message}\n")
                        entry!!.exception?.let {
                            writer.append("Exception: $it\n")
                        }
                    }
                }
            } catch (e: IOException) {
                // A failure is reported only to Logcat; entries already polled stay out of the
                // queue.
                Log.e(TAG, "Failed to write logs to file", e)
            }
        }
    }

    private fun writePerfLogsToFile(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                if (perfLogFile.length() > MAX_LOG_SIZE) {
                    // Rotate log file
                    val backupFile = File(context.filesDir, "$PERF_LOG_FILE_NAME.old")
                    perfLogFile.renameTo(backupFile)
                }

                FileWriter(perfLogFile, true).use { writer ->
                    var entry: PerfLogEntry?
                    while (perfQueue.poll().also { entry = it } != null) {
                        // One CSV row per sample; a null launcherType is written as the literal
                        // "null", e.g. "…,60.0,2.5,33.4,null,frame_metrics".
                        writer.append("${entry!!.timestamp},${entry!!.fps},${entry!!.jankPercent},${entry!!.worstFrameMs},${entry!!.launcherType ?: "null"},${entry!!.action}\n")
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Failed to write perf logs to file", e)
            }
        }
    }

    /**
     * Blocks the calling thread until both writers have drained their queues.
     */
    fun exportLogs(): Intent {
        // Write the pending entries and wait for them, so the files read below hold this session's logs
        runBlocking {
            writeLogsToFile().join()
            writePerfLogsToFile().join()
        }

        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Advanced Launcher Framework - Debug Logs")

            val logsText = buildString {
                appendLine("=== DEVICE INFO ===")
                appendLine(getDeviceInfo())
                appendLine("\n=== RECENT LOGS ===")
                if (logFile.exists()) {
                    // Only the last 100,000 characters of the current file are included; rotated
                    // ".old" files are not read.
                    appendLine(logFile.readText().takeLast(MAX_EXPORT_CHARS))
                }
            }

            val perfText = buildString {
                appendLine("=== PERFORMANCE LOGS ===")
                appendLine("Timestamp,FPS,Jank%,WorstFrameMs,LauncherType,Action")
                if (perfLogFile.exists()) {
                    appendLine(perfLogFile.readText().takeLast(MAX_EXPORT_CHARS))
                }
            }

            putExtra(Intent.EXTRA_TEXT, logsText)

            val combinedText = buildString {
                appendLine("Debug logs from Advanced Launcher Framework")
                appendLine("\nTotal log entries: ${totalLogEntries.value}")
                appendLine("Total performance entries: ${totalPerfEntries.value}")
                appendLine("\n--- LOGS ---")
                appendLine(logsText)
                appendLine("\n--- PERFORMANCE ---")
                appendLine(perfText)
            }

            // This replaces the EXTRA_TEXT set above, so the shared text holds the counters, the
            // logs and the performance rows.
            putExtra(Intent.EXTRA_TEXT, combinedText)
        }

        return Intent.createChooser(shareIntent, "Share Debug Logs")
    }

    /**
     * File sizes are in bytes, 0 for a missing file; queue sizes count entries not yet written.
     */
    fun getLogStats(): Map<String, Any> {
        return mapOf(
            "totalEntries" to totalLogEntries.value,
            "totalPerfEntries" to totalPerfEntries.value,
            "logFileSize" to if (logFile.exists()) logFile.length() else 0L,
            "perfFileSize" to if (perfLogFile.exists()) perfLogFile.length() else 0L,
            "queueSize" to logQueue.size,
            "perfQueueSize" to perfQueue.size
        )
    }

    /**
     * Queues and counters are reset at once, while the four files are deleted later on an IO
     * coroutine.
     */
    fun clearAllLogs() {
        logQueue.clear()
        perfQueue.clear()
        totalLogEntries.value = 0
        totalPerfEntries.value = 0

        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (logFile.exists()) logFile.delete()
                if (perfLogFile.exists()) perfLogFile.delete()

                val oldLogFile = File(context.filesDir, "$LOG_FILE_NAME.old")
                val oldPerfFile = File(context.filesDir, "$PERF_LOG_FILE_NAME.old")
                oldLogFile.delete()
                oldPerfFile.delete()
            } catch (e: IOException) {
                Log.e(TAG, "Failed to clear log files", e)
            }
        }

        // If logging is enabled, this entry is queued right after the reset, so totalLogEntries
        // ends at 1.
        logInfo("LoggingManager", "All logs cleared")
    }

    private fun getDeviceInfo(): String {
        return buildString {
            appendLine("Device: ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}")
            appendLine("Android: ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})")
            appendLine("App Version: ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}")
            appendLine("CPU ABI: ${android.os.Build.SUPPORTED_ABIS.joinToString(", ")}")
            // These are this process's JVM heap figures, not device RAM, truncated to whole
            // megabytes.
            appendLine("Total Memory: ${Runtime.getRuntime().totalMemory() / 1024 / 1024} MB")
            appendLine("Free Memory: ${Runtime.getRuntime().freeMemory() / 1024 / 1024} MB")
        }
    }

    /**
     * Starts both writers without waiting for them, unlike exportLogs.
     */
    fun flush() {
        writeLogsToFile()
        writePerfLogsToFile()
    }

    companion object {
        private const val TAG = "LauncherLogging"
        private const val LOG_FILE_NAME = "launcher_logs.txt"
        private const val PERF_LOG_FILE_NAME = "launcher_perf_logs.txt"
        /**
         * Cap applied to each queue separately.
         */
        private const val MAX_LOG_ENTRIES = 10000
        private const val MAX_LOG_SIZE = 50 * 1024 * 1024 // 50 MB
        /** Only the newest part of each file is shared, so the intent stays under the binder's limit. */
        private const val MAX_EXPORT_CHARS = 100_000
    }
}
