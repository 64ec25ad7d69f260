/*
 * Turns drag gestures into three drawing callbacks: a drag start reports its first position, each
 * drag step reports the new position, and a drag end reports nothing. A cancelled drag reaches
 * none of them.
 */
package com.welrovan.zgeg.launchers.lasso

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Drawing canvas gesture detection.
 * Handles drag gestures for lasso drawing.
 */
suspend fun PointerInputScope.detectDrawingGestures(
    onDrawStart: (Offset) -> Unit,
    onDrawEnd: () -> Unit,
    onDrawMove: (Offset) -> Unit
) {
    // Each change is consumed so that other gesture handlers do not also act on the same movement.
    detectDragGestures(
        onDragStart = { onDrawStart(it) },
        onDragEnd = { onDrawEnd() },
        onDrag = { change, _ ->
            change.consume()
            onDrawMove(change.position)
        }
    )
}
