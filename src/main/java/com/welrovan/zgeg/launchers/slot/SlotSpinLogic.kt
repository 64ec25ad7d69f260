package com.welrovan.zgeg.launchers.slot

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.welrovan.zgeg.core.AppInfo

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * App icon slot machine logic with velocity and inertia.
 *
 * All movements use withFrameNanos for stable timing:
 * - Wheel rotation
 * - Post-spin snap (final alignment)
 */

/**
 * Create list of wheels with random app sequences.
 *
 * @param apps List of available apps
 * @param numberOfWheels Number of slot wheels to create
 * @return List of SlotWheel instances
 */
fun createSlotWheels(apps: List<AppInfo>, numberOfWheels: Int): List<SlotWheel> {
    return List(numberOfWheels) { createSingleWheel(apps) }
}

/**
 * Create a single wheel with a repeating sequence of apps.
 * Sequence contains 50 random apps with repetitions for infinite spin effect.
 *
 * @param allApps List of all available apps
 * @return SlotWheel with random sequence
 */
private fun createSingleWheel(allApps: List<AppInfo>): SlotWheel {
    // An empty wheel is returned, and spinSingleWheel then skips it.
    if (allApps.isEmpty()) {
        return SlotWheel(emptyList())
    }

    val wheelApps = mutableListOf<AppInfo>()

    // Create a repeating sequence for infinite spin effect
    val totalItems = SlotConstants.WHEEL_APPS_COUNT // How many items in the wheel (determines loop length)

    repeat(totalItems) {
        // Apps are drawn with replacement, so the wheel always has 50 entries and may repeat an
        // app, even next to itself.
        wheelApps.add(allApps.random())
    }

    return SlotWheel(wheelApps)
}

/**
 * Create initial wheel states for the specified number of wheels.
 *
 * @param numberOfWheels Number of wheels to create states for
 * @return List of mutable wheel states
 */
fun createWheelStates(numberOfWheels: Int): List<MutableState<WheelState>> {
    return List(numberOfWheels) {
        mutableStateOf(WheelState())
    }
}

/**
 * Check if spin can be started.
 * Spin is allowed when not currently spinning and apps are available.
 *
 * @param isSpinning Current spinning state
 * @param apps List of available apps
 * @return true if spin can be started
 */
fun canSpin(isSpinning: Boolean, apps: List<AppInfo>): Boolean {
    return !isSpinning && apps.isNotEmpty()
}

/**
 * Start the spinning animation for all wheels.
 * Each wheel spins with random initial velocity, decelerates gradually,
 * then snaps to perfectly aligned final position.
 *
 * @param coroutineScope Scope to launch coroutines in
 * @param wheelStates List of wheel states to update
 * @param slotWheels List of wheels to animate
 * @param density Pixel density for dp-to-px conversion
 * @param onSpinComplete Callback with list of final app selections
 */
@Suppress("UNCHECKED_CAST")
fun startSpinAnimation(
    coroutineScope: CoroutineScope,
    wheelStates: List<MutableState<WheelState>>,
    slotWheels: List<SlotWheel>,
    density: Density,
    onSpinComplete: (List<AppInfo>) -> Unit,
) {
    val results = MutableList<AppInfo?>(SlotConstants.NUMBER_OF_WHEELS) { null }

    coroutineScope.launch {
        val wheelJobs = wheelStates.mapIndexed { index, state ->
            launch {
                // Wheels start 0, 500 and 1000 ms apart.
                val staggerDelay = index * SlotConstants.WHEEL_STAGGER_DELAY_MS
                spinSingleWheel(state, slotWheels[index], staggerDelay, density) { app ->
                    results[index] = app
                }
            }
        }

        // Waits until every wheel has stopped and snapped, so each non-empty wheel has reported
        // its app.
        wheelJobs.joinAll()
        // An empty wheel never reports, so it stays a null entry
        onSpinComplete(results.toList() as List<AppInfo>)
    }
}

/**
 * Spin a single wheel with velocity decay animation.
 *
 * @param wheelState Mutable state to update
 * @param wheel Wheel with app sequence
 * @param initialDelay Delay before starting spin (for staggering)
 * @param density Pixel density for dp-to-px conversion
 * @param onComplete Callback with final selected app
 */
private suspend fun spinSingleWheel(
    wheelState: MutableState<WheelState>,
    wheel: SlotWheel,
    initialDelay: Long,
    density: Density,
    onComplete: (AppInfo) -> Unit,
) {
    // An empty wheel never calls onComplete, so its result entry stays null.
    if (wheel.apps.isEmpty()) return

    val itemHeightPx = with(density) { wheel.itemHeightDp.dp.toPx() }
    // For example, 50 items of 100 px give a 5000 px loop.
    val totalWheelHeight = wheel.apps.size * itemHeightPx

    // Initial properties for this wheel
    var currentVelocity = 70f + Random.nextFloat() * 20f // Velocity in px/frame at 60fps (range: 70-90 px/frame)
    val deceleration = 0.97f // Deceleration factor (3% per frame)
    val minimumVelocity = 0.6f // Minimum velocity before snapping

    // Start from a random position for variety
    var currentPosition = Random.nextFloat() * totalWheelHeight

    // Set the flag only; position and velocity are kept
    wheelState.value = wheelState.value.copy(
        isSpinning = true
    )

    // Staggered start for each reel
    delay(initialDelay)

    // --- Velocity loop ---
    var lastTimeNanos = withFrameNanos { it }
    // With 0.97 per 16 ms step, a start velocity of 70 to 90 px falls below 0.6 px after about 156
    // to 165 steps, roughly 2.5 to 2.7 seconds at 60 fps.
    while (currentVelocity > minimumVelocity) {
        val now = withFrameNanos { it }
        // Elapsed time is capped at 32 ms so a stalled frame moves the wheel at most two nominal
        // 16 ms steps. A 120 Hz frame (about 8 ms) gives a factor of 0.5 and a 40 ms hitch is
        // capped to a factor of 2.0.
        val dtMs = ((now - lastTimeNanos) / 1_000_000f).coerceAtMost(32f)
        lastTimeNanos = now
        // The factor is floored at 0.5 so very short frames still move the wheel.
        val frameFactor = (dtMs / 16f).coerceAtLeast(0.5f)

        currentPosition = updateWheelPosition(
            currentPosition = currentPosition,
            velocity = currentVelocity * frameFactor,
            totalHeight = totalWheelHeight
        )
        // Apply deceleration with frame-rate compensation
        currentVelocity *= deceleration.toDouble().pow(frameFactor.toDouble()).toFloat()

        // Publish the new position and velocity
        wheelState.value = wheelState.value.copy(
            position = currentPosition,
            velocity = currentVelocity
        )
    }
    // --- End velocity loop ---

    // Calculate final selected app after animation completes
    val finalApp = snapToFinalPosition(
        wheelState = wheelState,
        wheel = wheel,
        currentPosition = currentPosition,
        itemHeightPx = itemHeightPx
    )

    // Return final app to callback
    onComplete(finalApp)
}

/**
 * Update wheel position with velocity and handle loop wrapping.
 *
 * @param currentPosition Current wheel position in pixels
 * @param velocity Current velocity in px/frame (velocity already includes frame time factor)
 * @param totalHeight Total wheel height for loop wrapping
 * @return Updated position
 */
private fun updateWheelPosition(
    currentPosition: Float,
    velocity: Float,
    totalHeight: Float,
): Float {
    // Velocity is already adjusted for frame time
    val newPosition = currentPosition + velocity

    // Wrap around for infinite loop effect
    return if (newPosition >= totalHeight) {
        // A single subtraction is enough only while one step moves less than a full wheel height,
        // so the position stays in [0, totalHeight).
        newPosition - totalHeight
    } else {
        newPosition
    }
}

/**
 * Snap wheel to final aligned position and return selected app.
 *
 * @param wheelState Mutable state to update
 * @param wheel Wheel with app sequence
 * @param currentPosition Current position before snapping
 * @param itemHeightPx Item height in pixels
 * @return Selected app after snapping
 */
private suspend fun snapToFinalPosition(
    wheelState: MutableState<WheelState>,
    wheel: SlotWheel,
    currentPosition: Float,
    itemHeightPx: Float,
): AppInfo {
    // Calculate the index of the nearest item and the target position for perfect alignment
    val targetIndex = (currentPosition / itemHeightPx).roundToInt() % wheel.apps.size
    val targetPosition = targetIndex * itemHeightPx
    // The snap runs to the nearest item before wrapping, so near the loop's end it moves forward.
    val snapEnd = (currentPosition / itemHeightPx).roundToInt() * itemHeightPx

    val snapDuration = 300L // ms - duration for a quick and smooth snap

    // Custom animation for precise snapping, synchronized with rendering frames.
    val start = withFrameNanos { it }
    val startPosition = currentPosition

    while (true) {
        val now = withFrameNanos { it }
        // Integer division gives whole milliseconds. Progress is clamped to 1, so the frame that
        // ends the loop is drawn at the target.
        val elapsed = (now - start) / 1_000_000L // ms
        val progress = (elapsed.toFloat() / snapDuration).coerceIn(0f, 1f)

        // easeOutCubic: starts faster, then smoothly slows down.
        val eased = easeOutCubic(progress)
        val newPos = startPosition + (snapEnd - startPosition) * eased

        wheelState.value = wheelState.value.copy(position = newPos, velocity = 0f)

        if (elapsed >= snapDuration) break
    }

    // Ensure we land on the exact target frame position
    wheelState.value = wheelState.value.copy(position = targetPosition, isSpinning = false)

    // Return the app at the final position index
    return wheel.apps[targetIndex]
}

private fun easeOutCubic(progress: Float): Float {
    // A progress of 0.5 gives 0.875, so most of the distance is covered in the first half of the
    // snap.
    return 1f - (1f - progress).pow(3)
}

/**
 * Calculate which app is currently centered in the wheel viewport.
 * This determines the user's selection for this wheel.
 *
 * @param wheel Wheel with app sequence
 * @param wheelState Current wheel state
 * @param density Pixel density for dp-to-px conversion
 * @return App at viewport center
 */
fun getCenteredApp(wheel: SlotWheel, wheelState: WheelState, density: Density): AppInfo {
    val itemHeightPx = with(density) { wheel.itemHeightDp.dp.toPx() }

    // The center of the wheel viewport currently looks at this index
    val centerIndex = (wheelState.position / itemHeightPx).roundToInt() % wheel.apps.size

    return wheel.apps[centerIndex]
}
