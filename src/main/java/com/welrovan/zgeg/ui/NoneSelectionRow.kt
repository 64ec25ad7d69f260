/*
 * Draws a list row with a radio button for choosing no launcher type. The row counts as selected
 * when currentSelection is null, and a click on the row or on the button passes null to
 * onSelectionChanged and then calls onDismiss.
 */
package com.welrovan.zgeg.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.LauncherFactory

internal class NoneSelectionRow(
    private val currentSelection: LauncherFactory.LauncherType?,
    private val onSelectionChanged: (LauncherFactory.LauncherType?) -> Unit,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Called with the LazyItemScope of the lazy list item that hosts this row.
        with(itemScope) {
            // The whole row and the radio button carry the same selected test and click handler,
            // so either target selects None.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = currentSelection == null,
                        onClick = {
                            onSelectionChanged(null)
                            onDismiss()
                        }
                    )
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = currentSelection == null,
                    onClick = {
                        onSelectionChanged(null)
                        onDismiss()
                    }
                )
                // Keeps an 8dp gap between button and label.
                Spacer(Modifier.width(8.dp))
                Text("None (always show selection)")
            }
        }
    }
}
