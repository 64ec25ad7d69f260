/*
 * Shows one app as an icon centred in its card with the app's name on a single line beneath it.
 * The instance holds the AppInfo, and the Card's content lambda calls it like a function.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo

/**
 * Card body for one app, called inside a Card's ColumnScope content.
 */
internal class SideAppCardContent(private val app: AppInfo) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        // fillMaxSize with centred arrangement and alignment keeps the icon and label in the
        // middle of the card at any size, and the 12.dp padding keeps them off the edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is 48.dp with 12.dp rounded corners and sits 8.dp above its label, which is
            // cut to one line so long names cannot grow the card.
            AppIconUtils.AppIcon(
                app = app,
                config = AppIconUtils.AppIconConfig(
                    iconSize = 48.dp,
                    iconQuality = AppIconUtils.IconQuality.HIGH,
                    iconShape = AppIconUtils.IconShape.ROUNDED,
                    iconCornerRadius = 12.dp,
                    textPosition = AppIconUtils.TextPosition.BOTTOM,
                    textSize = 12.sp,
                    textColor = Color.White.copy(alpha = 0.8f),
                    textWeight = FontWeight.Medium,
                    textMaxLines = 1,
                    spacing = 8.dp
                )
            )
        }
    }
}
