/*
 * Animates trail and acid-bubble particles for one app icon on a roughly 16 ms loop until
 * cancelled, changing snapshot lists that Compose redraws. The offsets are plain values, so
 * particles stay around the position passed at call time.
 */
package com.welrovan.zgeg.launchers.scientist

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Density

import kotlin.random.Random

import kotlinx.coroutines.delay

suspend fun runSpecimenTube(
    traits: AppTraits,
    trailPoints: SnapshotStateList<ScientistLauncher.TrailPoint>,
    totalAppOffsetX: Float,
    totalAppOffsetY: Float,
    density: Density,
    acidBubbles: SnapshotStateList<ScientistLauncher.AcidBubble>,
    tick: MutableLongState,
) {
    while (true) {
        tick.longValue++

        // Bioluminescence Trail
        if (traits.hasBioLuminescence && tick.longValue % 3L == 0L) {
            // Dropping the oldest point before adding caps the trail at 16 points.
            if (trailPoints.size > 15) trailPoints.removeAt(0)
            trailPoints.add(
                ScientistLauncher.TrailPoint(totalAppOffsetX, totalAppOffsetY, 1f),
            )
        }
        if (traits.hasBioLuminescence) {
            for (i in trailPoints.indices) {
                // Alpha decays geometrically, for example 1 to 0.9 to 0.81, so older points fade.
                trailPoints[i] = trailPoints[i].copy(alpha = trailPoints[i].alpha * 0.9f)
            }
        }

        // Acid Corrosion
        if (traits.hasAcidCorrosion && Random.nextFloat() > 0.7f) {
            val iconSizePx = with(density) { ScientistLauncher.ICON_SIZE.toPx() }
            // Bubbles land within plus or minus half the icon size of the given offset.
            val randomLocalX = (Random.nextFloat() - 0.5f) * iconSizePx
            val randomLocalY = (Random.nextFloat() - 0.5f) * iconSizePx
            acidBubbles.add(
                ScientistLauncher.AcidBubble(
                    totalAppOffsetX + randomLocalX,
                    totalAppOffsetY + randomLocalY,
                    Random.nextFloat() * 4 + 1,
                    1f,
                ),
            )
        }
        if (traits.hasAcidCorrosion) {
            val iterator = acidBubbles.iterator()
            while (iterator.hasNext()) {
                val bubble = iterator.next()
                // At 0.02 per pass a bubble lives 50 passes, about 0.8 s, rising 1 px each pass.
                bubble.yRel -= 1f
                bubble.life -= 0.02f
                if (bubble.life <= 0f) iterator.remove()
            }
        }

        delay(16L)
    }
}
