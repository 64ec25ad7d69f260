package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.WallpaperManager
import com.welrovan.zgeg.launchers.slot.LightMode
import com.welrovan.zgeg.launchers.slot.SlotConstants
import com.welrovan.zgeg.launchers.slot.canSpin
import com.welrovan.zgeg.launchers.slot.createSlotWheels
import com.welrovan.zgeg.launchers.slot.createWheelStates
import com.welrovan.zgeg.launchers.slot.startSpinAnimation
import kotlin.random.Random

class SlotMachineLauncher : LauncherBase {
    private lateinit var appManager: AppManager
    private lateinit var wallpaperManager: WallpaperManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
        wallpaperManager = WallpaperManager(activity)
    }

    override fun getConfig(): LauncherConfig {
        return LauncherConfig(
            name = "Slot Machine Launcher",
            backgroundColor = SlotConstants.BACKGROUND_COLOR,
            isDarkTheme = false
        )
    }

    @Composable
    override fun LauncherUI() {
        val availableApps = remember { mutableStateOf(appManager.getUserApps()) }
        val isSpinning = remember { mutableStateOf(false) }
        val coroutineScope = rememberCoroutineScope()
        val density = LocalDensity.current

        val slotWheels = remember(availableApps.value) {
            createSlotWheels(availableApps.value, 3)
        }
        // The count 3 must match createSlotWheels and the size check in the jackpot test.
        val wheelStates = remember { createWheelStates(3) }
        // One entry per wheel, each null until the first spin completes.
        val spinResults = remember { mutableStateOf<List<AppInfo?>>(List(3) { null }) }
        val effectiveWallpaper = wallpaperManager.getEffectiveWallpaper(
            LauncherFactory.LauncherType.SLOT_MACHINE,
            false
        )

        val lightMode = remember { mutableStateOf<LightMode>(LightMode.BLINKING) }
        val isJackpot = remember { mutableStateOf(false) }

        // Keyed on slotWheels and the other inputs so the handler never spins wheels built from an
        // outdated app list.
        val handleSpinClick = remember(coroutineScope, wheelStates, slotWheels, density) {
            {
                if (canSpin(isSpinning.value, availableApps.value)) {
                    // Clears the previous jackpot so its lights don't carry over into the new
                    // spin.
                    isJackpot.value = false

                    // JACKPOT is left out of the random pick, so jackpot lights appear only after
                    // a matching spin or a tap on the lights.
                    val availableModes = LightMode.entries.filter { it != LightMode.JACKPOT }
                    lightMode.value = availableModes[Random.nextInt(availableModes.size)]

                    // Set before the animation starts and cleared only in onSpinComplete, so the
                    // flag stays true for the whole spin and is passed to canSpin on the next tap.
                    isSpinning.value = true
                    startSpinAnimation(
                        coroutineScope = coroutineScope,
                        wheelStates = wheelStates,
                        slotWheels = slotWheels,
                        density = density,
                        onSpinComplete = { results ->
                            spinResults.value = results
                            isSpinning.value = false

                            // Jackpot when all three wheels stop on the same app
                            if (results.size == 3 &&
                                results.all { it != null } &&
                                results[0]?.packageName == results[1]?.packageName &&
                                results[1]?.packageName == results[2]?.packageName
                            ) {
                                isJackpot.value = true
                                lightMode.value = LightMode.JACKPOT
                            }
                        }
                    )
                }
            }
        }

        val handleAppClick =
            remember(this) {
                { app: AppInfo ->
                    if (!isSpinning.value) {
                        appManager.launchApp(app)
                    }
                }
            }

        // Forces jackpot mode without a matching spin; it stays until the next spin clears it.
        val handleLightClick = remember {
            {
                isJackpot.value = true
                lightMode.value = LightMode.JACKPOT
            }
        }

        SlotMachineLayout(
            isSpinning = isSpinning.value,
            isJackpot = isJackpot.value,
            slotWheels = slotWheels,
            wheelStates = wheelStates,
            backgroundImage = effectiveWallpaper,
            lightMode = lightMode.value,
            onSpinClick = handleSpinClick,
            onAppClick = handleAppClick,
            onLightClick = handleLightClick
        )
    }
}
