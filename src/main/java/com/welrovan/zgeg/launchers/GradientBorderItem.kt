/*
 * Renders one cell of a lazy list showcase. It draws the first app from the given list through the
 * shared icon helper with a cyan-to-mint gradient border, then an 8 dp gap and a small gray
 * caption. The style is a copy of the ModernLauncher preset that overrides only size, border and
 * click handling, so all other settings come from the preset. Tapping the icon passes that same
 * app to the launcher's app manager.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrovan.zgeg.core.AppIconStyles
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo

/**
 * Keeps the apps to pick from and the showcase launcher, whose appManager starts an app when its
 * icon is tapped.
 */
class GradientBorderItem(private val apps: List<AppInfo>, private val launcher: AppIconStylesShowcaseLauncher) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Only the first app is shown and any others are ignored. With an empty list, no icon
            // is drawn and the cell holds just the spacer and caption.
            apps.firstOrNull()?.let { app ->
                AppIconUtils.AppIcon(
                    app = app,
                    config = AppIconStyles.ModernLauncher.copy(
                        iconSize = 52.dp,
                        borderWidth = 3.dp,
                        borderGradient = Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF00D4FF), // Electric Cyan
                                Color(0xFF00FF88)  // Electric Mint
                            )
                        ),
                        clickable = true,
                        onClick = { launcher.appManager.launchApp(app) }
                    )
                )
            }
            // The gap still takes its 8 dp when no icon is drawn, so the caption keeps the same
            // offset from the top.
            Spacer(modifier = Modifier.height(8.dp))
            Text("Gradient Border", style = MaterialTheme.typography.bodySmall, color = Color.Gray, fontSize = 10.sp)
        }
    }
}
