/*
 * Exercises LoggingManager against its files in the app's files directory. General entries go to
 * launcher_logs.txt and performance rows to launcher_perf_logs.txt. The writes may land after
 * flush returns, so waitFor polls for them. exportLogs is read back through the share intent it
 * wraps, checking its content, that nothing is written while logging is off, and the size cap on a
 * large log.
 */
package com.welrovan.zgeg.core

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import android.content.Intent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggingManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val logFile = File(context.filesDir, "launcher_logs.txt")

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to five seconds; the final assert reports a condition that is
        // still false at the deadline.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    @Test
    fun flushWritesEntriesAndClearDeletesTheFiles() {
        val logging = LoggingManager(context)
        logging.logInfo("Test", "hello file")
        logging.logPerformance(fps = 60f, jankPercent = 1f, worstFrameMs = 20f, launcherType = "GRAVITY", action = "run")
        logging.flush()
        waitFor { logFile.exists() && logFile.readText().contains("[INFO] Test: hello file") }
        val perfFile = File(context.filesDir, "launcher_perf_logs.txt")
        // The performance row holds launcherType and action separated by a comma.
        waitFor { perfFile.exists() && perfFile.readText().contains("GRAVITY,run") }

        logging.clearAllLogs()
        waitFor { !perfFile.exists() && !logFile.exists() }
        assertFalse(logFile.exists())
    }

    @Test
    fun exportHoldsThisSessionsEntriesAndNothingIsLoggedWhileDisabled() {
        val settings = SettingsManager(context)
        settings.setLoggingEnabled(true)
        val logging = LoggingManager(context)
        logging.logInfo("Test", "before export")
        // exportLogs returns a wrapper intent whose EXTRA_INTENT holds the actual send intent
        // carrying the log text.
        val shared = logging.exportLogs().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.action)
        val text = shared.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("[INFO] Test: before export"))
        // The manager logs its own start, so this line is present without any call from the test.
        assertTrue(text.contains("LauncherLogging: Logging initialized"))

        settings.setLoggingEnabled(false)
        val count = logging.totalLogEntries.value
        logging.logError("Test", "while disabled")
        logging.logPerformance(fps = 30f, jankPercent = 5f, worstFrameMs = 40f, action = "off")
        logging.flush()
        val later = logging.exportLogs().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertFalse(later.contains("while disabled"))
        assertFalse(later.contains(",off"))
        // The entry count is unchanged, so the calls made while logging was disabled were dropped,
        // not just left out of the export.
        assertEquals(count, logging.totalLogEntries.value)
    }

    @Test
    fun exportSharesOnlyTheNewestPartOfALargeLog() {
        // 200,000 lines of 9 characters make 1.8 million characters, far above the 250,000 the
        // export may share.
        logFile.writeText("old line\n".repeat(200_000))
        val logging = LoggingManager(context)
        logging.logInfo("Test", "newest")
        val text = logging.exportLogs().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("[INFO] Test: newest"))
        // a parcel of over 1 MB fails the binder transaction on a device
        assertTrue(text.length < 250_000)
    }
}
