/*
 * Draws the logging controls: a logging switch, a statistics text built from logStats, and a row
 * with export and clear buttons. Export calls the supplied callback directly, while clear only
 * raises showClearLogsDialog. logStats is fixed at construction, so the figures change only when a
 * new instance is built with a new map.
 */
package com.welrovan.zgeg.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.SettingsManager
import com.welrovan.zgeg.ui.components.CustomSwitch

class LogsSectionContent(
    private val settingsManager: SettingsManager,
    private val isLoggingEnabled: MutableState<Boolean>,
    private val logStats: Map<String, Any>,
    private val onExportLogs: () -> Unit,
    private val showClearLogsDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        CustomSwitch(
            title = "Enable Logging",
            subtitle = "Collect app usage and performance data",
            checked = isLoggingEnabled.value,
            onCheckedChange = { settingsManager.setLoggingEnabled(it) }
        )
        SettingsInfoItem(
            title = "Log Statistics",
            subtitle = buildString {
                // A missing key prints as "null" in the template rather than failing.
                appendLine("Debug entries: ${logStats["totalEntries"]}")
                appendLine("Performance entries: ${logStats["totalPerfEntries"]}")
                // The value must be a Long or the cast throws. Integer division truncates, so 2047
                // bytes shows as 1 KB.
                appendLine("Log file size: ${(logStats["logFileSize"] as Long) / 1024} KB")
                // append, not appendLine, so the text has no trailing blank line.
                append("Perf file size: ${(logStats["perfFileSize"] as Long) / 1024} KB")
            }
        )
        // Both buttons carry weight 1f, so they split the width equally around the 8dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = onExportLogs,
                modifier = Modifier.weight(1f)
            ) {
                exportLogsButtonContent()
            }
            OutlinedButton(
                onClick = { showClearLogsDialog.value = true },
                modifier = Modifier.weight(1f)
            ) {
                clearLogsButtonContent()
            }
        }
    }
}

/**
 * Label-only helpers keep each button's text apart from its click and layout setup.
 */
@Composable
private fun exportLogsButtonContent() {
    Text("Export Logs")
}

@Composable
private fun clearLogsButtonContent() {
    Text("Clear Logs")
}
