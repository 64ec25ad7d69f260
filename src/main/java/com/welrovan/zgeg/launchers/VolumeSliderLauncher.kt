/*
 * Shows the user's apps as a vertically centred list in which the volume keys move a highlight and
 * a tap anywhere on the screen launches the highlighted app. initialize loads the list through
 * AppManager and resets the index. onVolumeKeyPressed changes the index field and passes it to the
 * UI through a callback that LauncherUI installs. LauncherUI mirrors the index in Compose state,
 * clamps it to the list, and scrolls the list so the highlighted row moves toward mid-screen.
 * initialize must run before LauncherUI, because the click handler reads the lateinit appManager.
 */
package com.welrovan.zgeg.launchers

import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

class VolumeSliderLauncher : LauncherBase {

    /**
     * Assigned in initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appManager: AppManager

    /**
     * The key handler keeps this between 0 and apps.size - 1; with an empty list, VOLUME_DOWN
     * checks 0 < -1 and leaves it at 0.
     */
    private var selectedIndex = 0
    private var apps = listOf<AppInfo>()
    /**
     * Stays null until LauncherUI's first effect runs, so key presses before that only move
     * selectedIndex and redraw nothing.
     */
    private var onSelectedIndexChanged: ((Int) -> Unit)? = null

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
        // The list is only assigned here and inside no other method, so the UI shows this
        // snapshot.
        apps = appManager.getUserApps()
        selectedIndex = 0
    }

    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Volume Key Navigator",
            backgroundColor = Color.Black
        )

    /**
     * Up moves toward index 0 and down toward the last app. Both keys return true even at the
     * ends, so the system does not act on them. For example, with 3 apps at index 2, VOLUME_DOWN
     * fails 2 < 2 and returns true without notifying the UI.
     */
    override fun onVolumeKeyPressed(keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (selectedIndex > 0) {
                    selectedIndex--
                    onSelectedIndexChanged?.invoke(selectedIndex)
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (selectedIndex < apps.size - 1) {
                    selectedIndex++
                    onSelectedIndexChanged?.invoke(selectedIndex)
                }
                return true
            }
        }
        // Any other key code is left for the default handling.
        return false
    }

    override fun onBackPressed(): Boolean {
        // Let the default back behavior handle it
        return false
    }

    override fun cleanup() {
        // No cleanup needed
    }

    @Composable
    override fun LauncherUI() {
        // Compose state seeded from the plain field; recomposition follows this state only,
        // because selectedIndex itself is not observable.
        var currentSelectedIndex by remember { mutableStateOf(selectedIndex) }

        // Auto-scroll to selected item
        val listState = rememberLazyListState()
        val screenHeight = LocalConfiguration.current.screenHeightDp

        // Setup callback for volume button changes
        LaunchedEffect(Unit) {
            // The lambda writes into the state of this composition, which is the link that turns
            // key presses into a redraw and a scroll.
            onSelectedIndexChanged = { newIndex ->
                currentSelectedIndex = newIndex
            }
        }

        // Keep the selected index within the bounds of the apps list
        LaunchedEffect(apps) {
            if (apps.isNotEmpty()) {
                // Clamps a stale index, e.g. 5 with 3 apps becomes 2, and writes it back so the
                // next key press counts from the clamped value.
                currentSelectedIndex = currentSelectedIndex.coerceIn(0, apps.size - 1)
                selectedIndex = currentSelectedIndex
            }
        }

        // Runs again on every index change. With screenHeightDp 800: 800 - 120 = 680, half is 340,
        // and -(340 - 92/2) gives an offset of -294 passed with the selected index.
        LaunchedEffect(currentSelectedIndex) {
            if (apps.isNotEmpty() && currentSelectedIndex < apps.size) {
                val itemHeight = 92
                val headerHeight = 120
                val availableHeight =
                    screenHeight - headerHeight
                val screenCenter = availableHeight / 2
                val offset = -(screenCenter - itemHeight / 2)

                listState.animateScrollToItem(
                    index = currentSelectedIndex,
                    scrollOffset = offset
                )
            }
        }

        // The effects above are already registered, so the callback is still installed, but no
        // list or click target is built.
        if (apps.isEmpty()) {
            EmptyAppsMessage()
            return
        }

        // The whole screen is the single tap target, and it launches whichever app is highlighted
        // at the moment of the tap.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .clickable(
                    enabled = true,
                    onClick = {
                        if (apps.isNotEmpty() && currentSelectedIndex < apps.size) {
                            // The bounds check repeats the guard so a tap cannot index past the
                            // list.
                            appManager.launchApp(apps[currentSelectedIndex])
                        }
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // App list - centered in screen
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Manual scrolling is off, so only the scroll effect moves the list and the
                // visible position stays tied to the index. The large vertical padding leaves room
                // for the first and last rows to move away from the edges.
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        horizontal = 24.dp,
                        vertical = 240.dp
                    ), // Large vertical padding for scrolling
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    userScrollEnabled = false // Disable manual scrolling since we control it
                ) {
                    itemsIndexed(apps) { index, app ->
                        AppRowItem(
                            app = app,
                            isSelected = index == currentSelectedIndex,
                            onClick = null // Individual items not clickable since whole screen is
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun EmptyAppsMessage() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(
                    "No Apps Found",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    "Please install some apps to use this launcher",
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

    /**
     * Draws one row. The selected row animates its scale to 1.1 over 300 ms and others to 0.8. The
     * icon grows from 48 to 64 dp and gains a primary-coloured border and tint.
     */
    @Composable
    fun AppRowItem(
        app: AppInfo,
        isSelected: Boolean,
        onClick: (() -> Unit)?
    ) {
        val scaleAnimation by animateFloatAsState(
            targetValue = if (isSelected) 1.1f else 0.8f,
            animationSpec = tween(300),
            label = "appScale"
        )

        // Opacity switches at once, unlike the animated scale.
        val rowAlpha =
            if (isSelected) 1.0f else 0.5f

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .scale(scaleAnimation)
                    .alpha(rowAlpha)
                    .then(
                        if (onClick != null) {
                            Modifier.clickable { onClick() }
                        } else {
                            Modifier
                        }
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // App icon
                val iconSize = if (isSelected) 64.dp else 48.dp
                AppIconUtils.AppIcon(
                    app,
                    AppIconUtils.AppIconConfig(
                        iconSize = iconSize,
                        iconQuality = AppIconUtils.IconQuality.HIGH,
                        iconShape = AppIconUtils.IconShape.ROUNDED,
                        iconCornerRadius = 12.dp,
                        showText = true,
                        textPosition = AppIconUtils.TextPosition.RIGHT,
                        backgroundColor = if (isSelected)
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                        else Color.Transparent,
                        backgroundShape = RoundedCornerShape(12.dp),
                        padding = 8.dp,
                        borderWidth = if (isSelected) 2.dp else 0.dp,
                        borderColor = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
                    )
                )
            }
        }
    }
}
