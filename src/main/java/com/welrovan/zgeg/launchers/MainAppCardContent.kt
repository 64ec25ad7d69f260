/*
 * Renders a centered card for one app: a rounded high-quality icon over a translucent accent halo,
 * the app name below it, and a launch label shown only while isShaking is true. The caller
 * supplies the ColumnScope receiver. Both values are fixed at construction, so changing them needs
 * a new instance.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo

class MainAppCardContent(
    private val app: AppInfo,
    private val isShaking: Boolean
) {
    @Composable
    fun ColumnScope.Content() {
        // Fills all the space the caller gives and centers every child both ways, on the card
        // color with a 20dp inset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(TiltAndShakeLauncher.CARD_COLOR)
                .padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This 80dp box sets how much room the icon area takes in the column.
            Box(
                modifier = Modifier.size(80.dp),
                contentAlignment = Alignment.Center
            ) {
                // requiredSize ignores the 80dp constraint, so the 90dp circle overflows the box
                // by 5dp on each side while staying centered. This forms a ring around the icon
                // without moving the layout.
                Box(
                    modifier = Modifier
                        .requiredSize(90.dp)
                        .clip(CircleShape)
                        .background(TiltAndShakeLauncher.ACCENT_COLOR.copy(alpha = 0.3f))
                )
                
                // Built-in text is turned off because the Text below draws the name.
                AppIconUtils.AppIcon(
                    app = app,
                    config = AppIconUtils.AppIconConfig(
                        iconSize = 80.dp,
                        iconQuality = AppIconUtils.IconQuality.HIGH,
                        iconShape = AppIconUtils.IconShape.ROUNDED,
                        padding = 16.dp,
                        showText = false,
                        textPosition = AppIconUtils.TextPosition.NONE
                    )
                )
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // Names longer than two lines end in an ellipsis, which keeps the card height bounded.
            Text(
                text = app.name,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            
            // The 8dp top padding separates this label from the name.
            if (isShaking) {
                Text(
                    text = "🚀 LAUNCHING...",
                    color = TiltAndShakeLauncher.ACCENT_COLOR,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}
