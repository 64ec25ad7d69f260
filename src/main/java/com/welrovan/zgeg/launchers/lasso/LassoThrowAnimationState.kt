/*
 * Runs a lasso throw as one coroutine that keeps replacing a single Compose-observed state
 * snapshot about every 16 ms. startThrow records the head and target positions and seeds the
 * state. It then calls animatePhase for WIND_UP, FLYING_OUT, CAPTURING and PULLING_BACK in that
 * order. animatePhase times each phase and passes progress to updateStateForPhase, which picks a
 * per-phase function that returns a modified copy of the state. After pulling back, the state
 * becomes LAUNCHING, onComplete runs, and after 100 ms the state resets; cancel or a new
 * startThrow cancels the running job first.
 */
package com.welrovan.zgeg.launchers.lasso

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import com.welrovan.zgeg.core.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State holder for lasso throw animation.
 */
class LassoThrowAnimationState {
    /**
     * Always replaced with a new copy and never mutated in place, so every assignment notifies
     * Compose readers.
     */
    var state by mutableStateOf(LassoThrowState())
        private set
    
    private var animationJob: Job? = null
    /**
     * Fixed for the whole throw, so the flight arc and the pull-back use steady endpoints while
     * state keeps changing.
     */
    private var initialHeadPosition: Offset = Offset.Zero
    private var initialTargetPosition: Offset = Offset.Zero
    
    /**
     * Whether the animation is currently active.
     */
    val isAnimating: Boolean
        get() = state.phase != LassoThrowPhase.IDLE
    
    /**
     * Package name of the app currently being captured, if any.
     */
    val capturedAppPackage: String?
        get() = if (state.phase in listOf(LassoThrowPhase.CAPTURING, LassoThrowPhase.PULLING_BACK)) {
            // Null in every other phase, including LAUNCHING and IDLE.
            state.targetApp?.packageName
        } else null
    
    /**
     * Start the lasso throw animation for the given app.
     */
    fun startThrow(
        targetApp: AppInfo,
        targetPosition: Offset,
        targetIconSize: Float,
        cowboyBounds: CowboyScreenBounds,
        coroutineScope: CoroutineScope,
        onComplete: (AppInfo) -> Unit
    ) {
        // Cancel any existing animation
        animationJob?.cancel()
        
        // Get initial positions
        initialHeadPosition = cowboyBounds.headScreenPosition
        initialTargetPosition = targetPosition
        
        // Update initial state
        state = LassoThrowState(
            phase = LassoThrowPhase.WIND_UP,
            progress = 0f,
            lassoPosition = initialHeadPosition,
            lassoRadius = LassoAnimationConfig.INITIAL_LASSO_RADIUS,
            lassoRotation = 0f,
            targetApp = targetApp,
            targetPosition = targetPosition,
            targetIconSize = targetIconSize,
            cowboyHeadPosition = initialHeadPosition,
            ropeBottomPosition = cowboyBounds.ropeBottomPosition
        )
        
        // If this job is cancelled at any delay, the remaining phases and onComplete are skipped.
        animationJob = coroutineScope.launch {
            // Phase 1: WIND_UP
            animatePhase(LassoThrowPhase.WIND_UP, LassoAnimationConfig.WIND_UP_DURATION_MS)
            
            // Phase 2: FLYING_OUT
            animatePhase(LassoThrowPhase.FLYING_OUT, LassoAnimationConfig.FLYING_OUT_DURATION_MS)
            
            // Phase 3: CAPTURING
            animatePhase(LassoThrowPhase.CAPTURING, LassoAnimationConfig.CAPTURING_DURATION_MS)
            
            // Phase 4: PULLING_BACK
            animatePhase(LassoThrowPhase.PULLING_BACK, LassoAnimationConfig.PULLING_BACK_DURATION_MS)
            
            // Phase 5: LAUNCHING (handled by callback)
            state = state.copy(phase = LassoThrowPhase.LAUNCHING)
            // While this runs, the state is LAUNCHING and still holds the last pull-back
            // positions.
            onComplete(targetApp)
            
            // Reset to idle
            delay(100)
            // A default LassoThrowState sets the phase back to IDLE, so isAnimating turns false.
            state = LassoThrowState()
        }
    }
    
    private suspend fun animatePhase(phase: LassoThrowPhase, durationMs: Long) {
        // Sets the phase-start geometry, then the phase label, with no suspension between the two
        // writes.
        updateStateForPhase(phase, 0f)
        state = state.copy(phase = phase)
        
        val startTime = System.currentTimeMillis()
        var elapsed = 0L
        while (elapsed < durationMs) {
            // Progress comes from wall-clock time, not frame count. With durationMs 300 and 150 ms
            // elapsed, progress is 0.5; at 310 ms it is clamped to 1 and the loop ends.
            delay(16) // ~60fps
            elapsed = System.currentTimeMillis() - startTime
            val progress = (elapsed / durationMs.toFloat()).coerceIn(0f, 1f)
            
            updateStateForPhase(phase, progress)
        }
        // Makes the last update land exactly at progress 1, even when the loop never ran because
        // durationMs is zero or less.
        updateStateForPhase(phase, 1f)
    }
    
    private fun updateStateForPhase(phase: LassoThrowPhase, progress: Float) {
        // IDLE and LAUNCHING fall to the else branch, which changes only progress.
        state = when (phase) {
            LassoThrowPhase.WIND_UP -> updateWindUp(progress)
            LassoThrowPhase.FLYING_OUT -> updateFlyingOut(progress)
            LassoThrowPhase.CAPTURING -> updateCapturing(progress)
            LassoThrowPhase.PULLING_BACK -> updatePullingBack(progress)
            else -> state.copy(progress = progress)
        }
    }
    
    private fun updateWindUp(progress: Float): LassoThrowState {
        // Loop shrinks while rotating
        val radiusFactor = 1f - easeOutCubic(progress) * 0.3f
        return state.copy(
            progress = progress,
            lassoRadius = LassoAnimationConfig.INITIAL_LASSO_RADIUS * radiusFactor,
            lassoRotation = progress * 180f
        )
    }
    
    private fun updateFlyingOut(progress: Float): LassoThrowState {
        // The eased value drives both position and radius, but the rotation uses raw progress.
        val eased = easeOutCubic(progress)
        
        // Calculate position along arc
        val arcPoint = quadraticBezier(
            start = initialHeadPosition,
            control = calculateArcControlPoint(initialHeadPosition, initialTargetPosition),
            end = initialTargetPosition,
            t = eased
        )
        
        // Loop contracts as it flies; the arc comes from the arcPoint trajectory
        val currentLoopRadius = LassoAnimationConfig.INITIAL_LASSO_RADIUS - (LassoAnimationConfig.INITIAL_LASSO_RADIUS - LassoAnimationConfig.MIN_LASSO_RADIUS) * eased  // Linear contraction
        
        // Add extra rotation during flight
        val extraRotation = progress * 720f  // 2 full spins during flight
        
        // At progress 1 the loop sits on the target at MIN_LASSO_RADIUS, rotated 900 degrees.
        return state.copy(
            progress = progress,
            lassoPosition = arcPoint,
            lassoRadius = currentLoopRadius,
            lassoRotation = 180f + extraRotation  // continues from the wind-up's end angle
        )
    }
    
    /**
     * Only progress changes across this phase; the loop and the captured icon stay pinned to the
     * target.
     */
    private fun updateCapturing(progress: Float): LassoThrowState {
        // Loop wraps around target
        return state.copy(
            progress = progress,
            lassoPosition = initialTargetPosition,
            lassoRadius = LassoAnimationConfig.MIN_LASSO_RADIUS,
            capturedAppPosition = initialTargetPosition
        )
    }
    
    private fun updatePullingBack(progress: Float): LassoThrowState {
        // easeInOutQuad maps 0.25 to 0.125 and 0.75 to 0.875, so the pull starts and ends slowly.
        val eased = easeInOutQuad(progress)
        
        // Pull straight back to bottom attachment point (rope connection)
        val pullPoint = lerpOffset(initialTargetPosition, state.ropeBottomPosition, eased)
        
        return state.copy(
            progress = progress,
            lassoPosition = pullPoint,
            capturedAppPosition = pullPoint
        )
    }
    
    /**
     * Cancel the animation.
     */
    fun cancel() {
        // Resetting after the cancel means onComplete is never called for the interrupted throw.
        animationJob?.cancel()
        state = LassoThrowState()
    }
}

/**
 * remember keeps one instance across recompositions but not across configuration changes.
 */
@Composable
fun rememberLassoThrowAnimationState(): LassoThrowAnimationState = remember { LassoThrowAnimationState() }

/**
 * For example, 0.5 maps to 0.875, so most of the motion happens early.
 */
private fun easeOutCubic(t: Float): Float = 1f - (1f - t) * (1f - t) * (1f - t)

private fun easeInOutQuad(t: Float): Float =
    if (t < 0.5f) 2f * t * t else 1f - (-2f * t + 2f) * (-2f * t + 2f) / 2f

/**
 * Gives start at t = 0 and end at t = 1, bending toward control in between.
 */
private fun quadraticBezier(start: Offset, control: Offset, end: Offset, t: Float): Offset {
    val u = 1f - t
    return start * (u * u) + control * (2f * u * t) + end * (t * t)
}

/**
 * The midpoint of start and end, raised by their distance times FLIGHT_ARC_HEIGHT_RATIO.
 */
private fun calculateArcControlPoint(start: Offset, end: Offset): Offset {
    val mid = (start + end) / 2f
    // Screen y grows downward, so subtracting lifts the arc. For start (0,400) and end (300,0),
    // the distance is 500 and the midpoint is (150,200).
    return Offset(mid.x, mid.y - (end - start).getDistance() * LassoAnimationConfig.FLIGHT_ARC_HEIGHT_RATIO)
}

private fun lerpOffset(a: Offset, b: Offset, t: Float): Offset = lerp(a, b, t)
