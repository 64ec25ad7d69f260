/*
 * Sets isBoosting to true on every tap until the pointer-input coroutine is cancelled; nothing
 * here resets it.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.handleBoostTaps(isBoosting: MutableState<Boolean>) {
    detectTapGestures(onTap = { isBoosting.value = true })
}
