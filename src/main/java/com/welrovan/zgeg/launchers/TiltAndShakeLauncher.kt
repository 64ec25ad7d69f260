/*
 * Drives a sensor carousel: gravity data is handed to scrollByTilt every 50 ms to move a target
 * index, a 300 ms animation eases toward that index and syncs the displayed one, and each
 * accelerometer sample may trigger a debounced launch of the centred app. initialize must run
 * before LauncherUI and cleanup, since it creates both the sensors and the AppManager. The effect
 * that starts the sensors returns a SensorDisposer for this launcher. The centre card rotates with
 * tiltX, and the shake flag it receives clears itself after the debounce period.
 */
package com.welrovan.zgeg.launchers

import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import com.welrovan.zgeg.core.SensorManager
import kotlinx.coroutines.delay

/**
 * Carousel of app cards: tilting sideways steps to the neighbouring app, and a shake launches the
 * centred one.
 */
class TiltAndShakeLauncher : LauncherBase {

    /**
     * Not private, so code outside the class can reach it once initialize has set it.
     */
    lateinit var sensorManager: SensorManager
    private lateinit var appManager: AppManager

    companion object {
        val CARD_COLOR = Color(0xFF16213E)
        val ACCENT_COLOR = Color(0xFF00D2FF)
        private val BACKGROUND_COLOR = Color(0xFF0A0E1A)
        // The same shake threshold and launch debounce as the Doodle Jump launcher.
        private const val SHAKE_THRESHOLD = 12.0f
        /**
         * Serves twice: shakes within 1200 ms of the last launch are ignored, and isShaking stays
         * true for that long after a launch.
         */
        private const val LAUNCH_DEBOUNCE_MS = 1200L
    }

    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Tilt and Shake",
            backgroundColor = BACKGROUND_COLOR,
            usesSensors = true
        )

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
        sensorManager = SensorManager(activity)
    }

    /**
     * Touches the lateinit sensorManager, so it throws if initialize never ran.
     */
    override fun cleanup() {
        sensorManager.stopAllSensors()
    }

    @Composable
    override fun LauncherUI() {
        // Read once on entry; kept in a MutableState so the helpers handed this holder read the
        // same instance.
        val apps = remember { mutableStateOf(appManager.getUserApps()) }
        // targetIndex is where the tilt logic is heading, and currentIndex is the app drawn in the
        // centre; both start at the first app.
        val targetIndex = remember { mutableStateOf(0) }
        val currentIndex = remember { mutableStateOf(0) }
        val lastTiltDirection = remember { mutableStateOf(0) }
        val lastScrollTime = remember { mutableStateOf(0L) }
        val tiltX = remember { mutableStateOf(0f) }
        var isShaking by remember { mutableStateOf(false) }
        var lastLaunchAt by remember { mutableStateOf(0L) }

        // Keyed on Unit, so the sensors are started once per entry into composition rather than on
        // every recomposition.
        DisposableEffect(Unit) {
            sensorManager.startGravity()
            sensorManager.startAccelerometer()
            SensorDisposer(this@TiltAndShakeLauncher)
        }

        // Polled, so a tilt that is held keeps stepping at the interval scrollByTilt sets.
        LaunchedEffect(Unit) {
            while (true) {
                scrollByTilt(apps, sensorManager.gravityData, lastTiltDirection, lastScrollTime, targetIndex)
                // 50 ms between polls gives about 20 calls to scrollByTilt per second.
                delay(50L)
            }
        }

        // Animates the target index as a float over 300 ms, so a jump from 2 to 3 passes through
        // intermediate values.
        val animatedScrollOffset = animateFloatAsState(
            targetValue = targetIndex.value.toFloat(),
            animationSpec = tween(300),
            label = "scroll"
        )
        // Relaunched whenever the animated value changes, so syncCurrentIndex runs on each
        // animation step, not only at the end.
        LaunchedEffect(animatedScrollOffset.value) {
            syncCurrentIndex(animatedScrollOffset, apps, currentIndex)
        }

        LaunchedEffect(Unit) {
            // Runs for as long as this UI is composed and gets tiltX to write into, which the
            // centre card's rotation reads.
            collectTilt(sensorManager.gravityData, tiltX)
        }

        // Each accelerometer sample is checked for a shake.
        val accelerometerData by sensorManager.accelerometerData
        // Keyed on the sample, so the check reruns only when a new value differs from the previous
        // one.
        LaunchedEffect(accelerometerData) {
            // The isNotEmpty test keeps the index lookup below from running against an empty list.
            if (sensorManager.getShakeIntensity() > SHAKE_THRESHOLD && apps.value.isNotEmpty()) {
                val now = SystemClock.elapsedRealtime()
                // elapsedRealtime counts from boot and ignores wall-clock changes, so adjusting
                // the clock cannot shorten the debounce.
                if (now - lastLaunchAt > LAUNCH_DEBOUNCE_MS) {
                    lastLaunchAt = now
                    isShaking = true
                    // Launches the app drawn in the centre (currentIndex), not the targetIndex
                    // that the carousel may still be animating toward.
                    appManager.launchApp(apps.value[currentIndex.value])
                }
            }
        }
        // Clears the flag 1200 ms after it turns true; setting it true again while it is already
        // true leaves the key unchanged, so the timer does not restart.
        LaunchedEffect(isShaking) {
            if (isShaking) {
                delay(LAUNCH_DEBOUNCE_MS)
                isShaking = false
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(BACKGROUND_COLOR)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            Text(
                text = "TILT & SHAKE",
                color = ACCENT_COLOR,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )

            if (apps.value.isEmpty()) {
                Text(text = "No apps to launch", color = Color.White)
            } else {
                val list = apps.value
                val index = currentIndex.value
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Adding list.size before the modulo keeps the index from going negative:
                    // index 0 of 5 apps gives (0 - 1 + 5) % 5 = 4, the last app.
                    SideCard(list[(index - 1 + list.size) % list.size], Modifier.weight(1f))
                    // The weights 1 : 1.6 : 1 give the centre card 1.6 / 3.6, about 44%, of the
                    // row width left after the two 12 dp gaps.
                    Card(
                        modifier = Modifier
                            .weight(1.6f)
                            .height(240.dp)
                            .graphicsLayer { rotationZ = tiltX.value * 2f },
                        shape = RoundedCornerShape(24.dp),
                        colors = CardDefaults.cardColors(containerColor = CARD_COLOR)
                    ) {
                        // isShaking is passed into the content, so the card can react during the
                        // 1200 ms after a launch.
                        with(MainAppCardContent(list[index], isShaking)) { Content() }
                    }
                    // Wraps the last index to 0; with 5 apps, index 4 gives 0. With one app, both
                    // side cards show the centre app.
                    SideCard(list[(index + 1) % list.size], Modifier.weight(1f))
                }
            }

            Text(
                text = "Tilt to browse • Shake to launch",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp
            )
        }
    }

    @Composable
    private fun SideCard(app: AppInfo, modifier: Modifier) {
        // Shorter than the 240 dp centre card and drawn at 60% opacity.
        Card(
            modifier = modifier
                .height(160.dp)
                .alpha(0.6f),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = CARD_COLOR)
        ) {
            // SideAppCardContent(app) is invoked with the Card's ColumnScope as its argument.
            SideAppCardContent(app)(this)
        }
    }
}
