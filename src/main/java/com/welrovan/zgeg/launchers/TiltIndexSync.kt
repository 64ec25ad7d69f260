/*
 * Truncates the animated scroll offset to an app index clamped into range; 3.7 with three apps
 * gives 2.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welrovan.zgeg.core.AppInfo

fun syncCurrentIndex(
    animatedScrollOffset: State<Float>,
    apps: MutableState<List<AppInfo>>,
    currentIndex: MutableState<Int>
) {
    // An empty list would make coerceIn(0, -1) throw.
    if (apps.value.isEmpty()) return
    currentIndex.value = animatedScrollOffset.value.toInt().coerceIn(0, apps.value.size - 1)
}
