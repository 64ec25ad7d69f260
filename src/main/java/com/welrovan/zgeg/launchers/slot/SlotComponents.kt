/*
 * Places a three-wheel slot machine display over a machine rectangle and draws a circular spin
 * button beside it. SlotMachineDisplay turns fractional SlotConstants into Dp offsets and places
 * up to three AppWheel boxes. Each AppWheel measures its own pixel height and passes it, with the
 * wheel's WheelState position, to WheelContent, which draws a wrapping band of AppItem rows around
 * the center line. The caller owns the wheel states and this code only reads them; tapping a
 * stopped, non-empty wheel reports the app returned by getCenteredApp. SpinButton keeps its own
 * pressed flag, which is set on click and cleared once isSpinning turns false.
 */
package com.welrovan.zgeg.launchers.slot

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo

import kotlin.math.abs
import kotlin.math.floor

/**
 * Compact slot machine display with 3 wheels
 */
@Composable
fun SlotMachineDisplay(
    wheels: List<SlotWheel>,
    wheelStates: List<MutableState<WheelState>>,
    isSpinning: Boolean,
    onAppSelected: (AppInfo) -> Unit,
    machineWidth: Dp,
    machineHeight: Dp,
    machineOffsetX: Dp,
    machineOffsetY: Dp
) {
    // Display position calculation based on actual machine rect
    val displayLeft = machineWidth * SlotConstants.DISPLAY_LEFT
    // Each edge is a fraction of the machine size, so a machine 300dp wide with DISPLAY_LEFT at
    // 0.1 would put the display's left edge 30dp in.
    val displayTop = machineHeight * SlotConstants.DISPLAY_TOP
    // Width and height are the spans between the paired fractions, so 0.1 and 0.9 of a 300dp
    // machine give a 240dp-wide display.
    val displayWidth = machineWidth * (SlotConstants.DISPLAY_RIGHT - SlotConstants.DISPLAY_LEFT)
    val displayHeight = machineHeight * (SlotConstants.DISPLAY_BOTTOM - SlotConstants.DISPLAY_TOP)
    
    // Position display directly using calculated absolute position
    val globalDisplayLeft = machineOffsetX + displayLeft
    // The machine's own offset is added so that the display lands in the parent's coordinates,
    // assuming this Box shares the machine's origin.
    val globalDisplayTop = machineOffsetY + displayTop
    
    // The offset is applied before the size, so the display box is moved as a whole and keeps the
    // computed width and height.
    Box(
        modifier = Modifier
            .offset(
                x = globalDisplayLeft,
                y = globalDisplayTop
            )
            .size(width = displayWidth, height = displayHeight),
        contentAlignment = Alignment.TopStart
    ) {
        // Calculate wheel dimensions relative to display
        val wheelWidth = displayWidth * SlotConstants.WHEEL_WIDTH_FRACTION
        // Wheel size and top padding are fractions of the display, not of the machine, so they
        // scale when the display rectangle changes.
        val wheelHeight = displayHeight * SlotConstants.WHEEL_HEIGHT_FRACTION
        val wheelTop = displayHeight * SlotConstants.DISPLAY_PADDING_TOP
        
        // Wheel positions (as fractions of display width)
        val wheelPositions = listOf(SlotConstants.WHEEL_1_CENTER_X, SlotConstants.WHEEL_2_CENTER_X, SlotConstants.WHEEL_3_CENTER_X)
        
        // Only as many wheels as there are center positions (three) are drawn, and extras are
        // skipped. The same index reads wheelStates, so that list must be at least as long as the
        // drawn wheels.
        wheels.forEachIndexed { index, wheel ->
            if (index < wheelPositions.size) {
                val posFraction = wheelPositions[index]
                val wheelCenterX = displayWidth * posFraction
                // The center fraction gives a center point, and half the wheel width is taken off
                // it. A center at 0.5 of 240dp (120dp) with a 60dp wheel gives a left edge at
                // 90dp.
                val wheelLeft = wheelCenterX - (wheelWidth / 2)
                
                Box(
                    modifier = Modifier
                        .offset(x = wheelLeft, y = wheelTop)
                        .size(width = wheelWidth, height = wheelHeight),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Reading .value here subscribes this composable to the state, so every
                    // position update recomposes the wheel.
                    AppWheel(
                        wheel = wheel,
                        wheelState = wheelStates[index].value,
                        isSpinning = isSpinning,
                        onAppSelected = onAppSelected,
                        customWidth = wheelWidth,
                        customHeight = wheelHeight
                    )
                }
            }
        }
    }
}

/**
 * Enhanced Spin button with 3D effect like a real slot machine lever
 */
@Composable
fun SpinButton(
    isSpinning: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit
) {
    // Smooth downward-up reverse motion for 3D effect
    var isPressed by remember { mutableStateOf(false) }
    
    // Auto-reset press state when spinning stops (smooth upward return)
    LaunchedEffect(isSpinning) {
        // The effect restarts on every change of isSpinning but clears the flag only when spinning
        // has stopped, which lets the button rise again.
        if (!isSpinning) {
            isPressed = false
        }
    }
    
    // The pressed look also holds while spinning, even if the spin was not started by this
    // button's click.
    val effectivePressed = isPressed || isSpinning
    
    // The face sinks 8dp over 100ms and comes back the same way when the pressed look ends.
    val pressOffset by animateDpAsState(
        targetValue = if (effectivePressed) 8.dp else 0.dp,
        animationSpec = tween(100), // Smooth 3D pressing motion
        label = "button_press_offset"
    )
    
    val buttonColor by animateColorAsState(
        targetValue = if (effectivePressed) Color(0xFF992E2E) else Color(0xFFD32F2F), // Darker red when pressed
        animationSpec = tween(100),
        label = "button_press_color"
    )
    
    // Unlike the face color, the shadow color switches at once without animation.
    val shadowColor = if (effectivePressed) Color(0xFF5C0E0E) else Color(0xFF8B0000) // Dark red shadow
    
    // Clicks are ignored while spinning or when disabled, and indication is null so no ripple is
    // drawn. isPressed is set before onClick, so the face starts sinking even before isSpinning
    // turns true.
    Box(
        modifier = Modifier
            .size(130.dp) // Fixed 130dp button size
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !isSpinning && isEnabled,
                onClick = { 
                    // Smooth downward-up motion for 3D effect
                    isPressed = true
                    onClick()
                }
            ),
        contentAlignment = Alignment.TopStart // Pin to top-left like wheels
    ) {
        // 3D Shadow/depth effect (creates lever base appearance)
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight()
                .offset(y = 12.dp) // Fixed shadow offset
                .background(
                    color = shadowColor,
                    shape = CircleShape
                )
        )
        
        // Main button surface with red theming
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = pressOffset)
                .fillMaxSize()
                .background(
                    color = buttonColor,
                    shape = CircleShape
                )
                .border(
                    width = 2.dp,
                    color = Color(0xFFE57373), // Lighter red border
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The label sits inside the face box, so it moves down with pressOffset.
            Text(
                text = "SPIN",
                color = Color.White, // White text for red button
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp
            )
        }
    }
}
/**
 * Individual app wheel with scrolling animation
 */
@Composable
private fun AppWheel(
    wheel: SlotWheel,
    wheelState: WheelState,
    isSpinning: Boolean,
    onAppSelected: (AppInfo) -> Unit,
    customWidth: Dp,
    customHeight: Dp
) {
    
    // Holds zero until the first measure; onSizeChanged then stores the real height and triggers a
    // recomposition with correct row positions.
    var wheelHeightPx by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    
    Box(
        modifier = Modifier
            .size(width = customWidth, height = customHeight)
            .onSizeChanged { size ->
                wheelHeightPx = size.height
            }
            .clipToBounds()
            .background(
                color = SlotConstants.WHEEL_BACKGROUND.copy(alpha = 0.5f)
            )
            .clickable {
                // Select the app currently under the center line
                if (!isSpinning && wheel.apps.isNotEmpty()) {
                    // A selection happens only on a stopped, non-empty wheel. Density is passed
                    // along so the pixel-based wheel position can be matched against the dp item
                    // height.
                    val centeredApp = getCenteredApp(wheel, wheelState, density)
                    onAppSelected(centeredApp)
                }
            }
        ,
        contentAlignment = Alignment.TopStart
    ) {
        // Wheel background with gradient
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            SlotConstants.WHEEL_BACKGROUND,
                            SlotConstants.WHEEL_BACKGROUND.copy(alpha = 0.9f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // Center indicator
            CenterIndicator()
            
            // Empty state handling
            if (wheel.apps.isEmpty()) {
                // Empty wheels show a placeholder instead of WheelContent, whose floorMod by
                // apps.size would fail on zero.
                EmptyWheelIndicator()
            } else {
                // The rows are drawn before the two fade boxes, so the fades cover the top and
                // bottom 80dp of the rows.
                WheelContent(wheel, wheelState, wheelHeightPx, density)
                
                // Fade effects
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    Color.Black.copy(alpha = 0.6f),
                                    Color.Black.copy(alpha = 0.4f),
                                    Color.Black.copy(alpha = 0.3f),
                                    Color.Transparent
                                )
                            )
                        )
                )
                // Mirrors the top fade, going from transparent to darkest at the bottom edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                        .align(Alignment.BottomCenter)
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.3f),
                                    Color.Black.copy(alpha = 0.4f),
                                    Color.Black.copy(alpha = 0.6f)
                                )
                            )
                        )
                )
            }
        }
    }
}

/**
 * Placeholder shown in place of rows when a wheel has no apps.
 */
@Composable
private fun EmptyWheelIndicator() {
    Text(
        text = "❓",
        color = Color.Gray,
        fontSize = 24.sp
    )
}

/**
 * Draws the rows of one wheel for the current scroll position. The caller must make sure
 * wheel.apps is not empty.
 */
@Composable
private fun WheelContent(
    wheel: SlotWheel,
    wheelState: WheelState,
    wheelHeightPx: Int,
    density: Density
) {
    // Rows are laid out in pixels because wheelState.position and the measured wheel height are
    // both in pixels.
    val itemHeightPx = with(density) { wheel.itemHeightDp.dp.toPx() }
    val centerY = wheelHeightPx / 2f
    // Extra rows are added on top of the rows that fit. With a 300px wheel and 80px items this
    // gives 3 + 3 = 6, and the loop then runs i from -2 to 8, which is 11 rows. firstVisibleIndex
    // is the row whose slot lies just above the top edge.
    val visibleItemCount = (wheelHeightPx / itemHeightPx).toInt() + 3
    
    // Calculate first visible item
    val firstVisibleIndex = floor((wheelState.position - centerY) / itemHeightPx).toInt()
    
    // Render visible items
    for (i in -2..visibleItemCount + 2) {
        // floorMod wraps any row number into the app list, including negative ones, so the wheel
        // repeats endlessly: row -1 with 5 apps shows app 4.
        val actualIndex = Math.floorMod(firstVisibleIndex + i, wheel.apps.size)
        val app = wheel.apps[actualIndex]
        
        // A row's slot is its index times the item height, shifted by the scroll position and
        // centered. With position 400, item 80 and centerY 150, row 5 gives 400 - 400 + 150 = 150,
        // which is exactly the center, so position k × itemHeight centers app k.
        val position = (firstVisibleIndex + i) * itemHeightPx - wheelState.position + centerY
        // A row counts as centered when it is within half an item of the middle. In the example
        // above, row 4 lies 80px off and is not centered.
        val isAtCenter = abs(position - centerY) < itemHeightPx / 2
        
        Box(
            modifier = Modifier
                .graphicsLayer {
                    // Each row starts centered by the parent's Center alignment and is shifted
                    // only in the graphics layer, so scrolling avoids a relayout.
                    translationY = position - centerY
                }
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            AppItem(app, isAtCenter, wheel.itemHeightDp.dp)
        }
    }
}

@Composable
private fun CenterIndicator() {
    Box(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .height(4.dp)
            .background(
                brush = Brush.horizontalGradient(
                    listOf(
                        Color.Transparent,
                        SlotConstants.GOLD_COLOR,
                        SlotConstants.ACCENT_GOLD,
                        SlotConstants.GOLD_COLOR,
                        Color.Transparent
                    )
                ),
                shape = RoundedCornerShape(2.dp)
            )
            .border(
                width = 1.dp,
                color = SlotConstants.GOLD_COLOR.copy(alpha = 0.6f),
                shape = RoundedCornerShape(2.dp)
            )
    )
}

@Composable
private fun AppItem(app: AppInfo, isHighlighted: Boolean, heightDp: Dp) {
    // The highlight fades in and out over 200ms as rows cross the center while the wheel spins.
    val backgroundColor by animateColorAsState(
        targetValue = if (isHighlighted) {
            SlotConstants.HIGHLIGHT_COLOR.copy(alpha = 0.6f)
        } else {
            Color.Transparent
        },
        animationSpec = tween(200),
        label = "app_background"
    )
    
    // The border color animates, but its width below snaps between 0dp and 2dp at once.
    val borderColor by animateColorAsState(
        targetValue = if (isHighlighted) {
            SlotConstants.GOLD_COLOR.copy(alpha = 0.8f)
        } else {
            Color.Transparent
        },
        animationSpec = tween(200),
        label = "app_border"
    )
    
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(heightDp)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(8.dp)
            )
            .border(
                width = if (isHighlighted) 2.dp else 0.dp,
                color = borderColor,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(4.dp),
        contentAlignment = Alignment.Center
    ) {
        // The icon gets the same highlighted flag so that it grows together with the row
        // highlight.
        AppIcon(app, isHighlighted)
    }
}

@Composable
private fun AppIcon(app: AppInfo, isHighlighted: Boolean) {
    // The size snaps from 36dp to 40dp while the scale animates up to 1.1, so a highlighted icon
    // ends up drawn at about 44dp.
    val iconSize = if (isHighlighted) 40.dp else 36.dp
    val iconScale by animateFloatAsState(
        targetValue = if (isHighlighted) 1.1f else 1.0f,
        animationSpec = tween(200),
        label = "icon_scale"
    )
    
    // Scaling happens in the graphics layer, so the larger icon does not change the 4dp-padded row
    // layout.
    Box(
        modifier = Modifier.graphicsLayer {
            scaleX = iconScale
            scaleY = iconScale
        },
        contentAlignment = Alignment.TopStart
    ) {
        // The icon is drawn without text, since rows have no room for labels at these heights.
        AppIconUtils.AppIcon(
            app = app,
            config = AppIconUtils.AppIconConfig(
                iconSize = iconSize,
                iconShape = AppIconUtils.IconShape.ROUNDED,
                iconQuality = AppIconUtils.IconQuality.HIGH,
                iconCornerRadius = 8.dp,
                showText = false,
                textPosition = AppIconUtils.TextPosition.NONE
            )
        )
    }
}
