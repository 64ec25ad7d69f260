/*
 * Click action that passes launcher.type to onSelectionChanged and then calls onDismiss, with the
 * selection reported before the dismissal.
 */
package com.welrovan.zgeg.ui

import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.LauncherInfo

internal class LauncherSelectAction(
    private val onSelectionChanged: (LauncherFactory.LauncherType?) -> Unit,
    private val launcher: LauncherInfo,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelectionChanged(launcher.type)
        onDismiss()
    }
}
