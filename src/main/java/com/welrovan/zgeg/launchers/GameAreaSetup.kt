/*
 * Lays out the first platforms and resets player, velocity, world offset and score; it returns
 * early until the canvas is sized and apps exist, and once platforms exist.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.welrovan.zgeg.core.AppInfo

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

internal suspend fun gameAreaSetup(
    platforms: SnapshotStateList<Platform>,
    apps: List<AppInfo>,
    platformHeightPx: Float,
    spacingPx: Float,
    onScoreChanged: (Int) -> Unit,
    canvasW: MutableState<Float>,
    canvasH: MutableState<Float>,
    playerX: MutableState<Float>,
    playerY: MutableState<Float>,
    velY: MutableState<Float>,
    worldOffset: MutableState<Float>,
    score: MutableState<Int>
) {
    if (canvasW.value <= 0f || canvasH.value <= 0f) return
    if (platforms.isNotEmpty()) return // platforms already generated
    if (apps.isEmpty()) return // each platform is assigned an app by index

    // Between 8 and 28 platforms: 3 apps give 8, with app indices cycling 0,1,2,0.
    val count = min(28, max(8, apps.size))
    var y = canvasH.value - 80f
    repeat(count) { i ->
        val w = (canvasW.value * (0.35f + Random.nextFloat() * 0.45f)).coerceIn(80f, canvasW.value * 0.9f)
        // Keeps the platform inside the canvas, using 5-95% of the free horizontal space.
        val x = (Random.nextFloat().coerceIn(0.05f, 0.95f) * (canvasW.value - w))
        platforms.add(
            Platform(
                id = i,
                appIndex = i % apps.size,
                x = x,
                y = y,
                w = w,
                h = platformHeightPx
            )
        )
        // Each next platform sits spacingPx higher, since canvas y grows downward.
        y -= spacingPx
    }
    playerX.value = canvasW.value * 0.5f
    playerY.value = canvasH.value * 0.6f
    // Negative vertical velocity starts the player moving up.
    velY.value = -450f
    worldOffset.value = 0f
    score.value = 0
    onScoreChanged(score.value)
}
