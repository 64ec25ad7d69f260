/*
 * Renders a showcase cell with the first app's icon tinted cyan over a dark, 80% opaque
 * background, then an 8 dp gap and a gray caption. It copies the ModernLauncher preset and
 * replaces only size, tint, background and click handling. A tap hands the app to the launcher's
 * app manager.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrovan.zgeg.core.AppIconStyles
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo

/**
 * Takes the apps to choose from and the launcher whose appManager opens the tapped app.
 */
class IconTintItem(private val apps: List<AppInfo>, private val launcher: AppIconStylesShowcaseLauncher) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Only the first app is drawn. An empty list leaves the cell with just the spacer and
            // caption.
            apps.firstOrNull()?.let { app ->
                AppIconUtils.AppIcon(
                    app = app,
                    config = AppIconStyles.ModernLauncher.copy(
                        iconSize = 52.dp,
                        iconTint = Color(0xFF00FFFF), // Cyan
                        backgroundColor = Color(0xFF1A1A2E).copy(alpha = 0.8f),
                        clickable = true,
                        onClick = { launcher.appManager.launchApp(app) }
                    )
                )
            }
            // The 8 dp gap is kept even without an icon, so the caption never sits flush at the
            // top.
            Spacer(modifier = Modifier.height(8.dp))
            Text("Icon Tint", style = MaterialTheme.typography.bodySmall, color = Color.Gray, fontSize = 10.sp)
        }
    }
}
