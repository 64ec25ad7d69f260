/*
 * Draws one cell of the advanced-effects showcase: a centered column holding the first app's icon,
 * with the ModernLauncher style enlarged by an iconScale of 1.2 and given a black 8.dp shadow,
 * followed by a grey "Scale" label. The constructor supplies the apps and the launcher, and both
 * are read during composition. A tap on the icon calls launcher.appManager.launchApp for that app.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrovan.zgeg.core.AppIconStyles
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo

/**
 * Advanced Effects Showcase: Scale Item.
 */
class AdvancedEffectsScaleItem(
    private val apps: List<AppInfo>,
    private val launcher: AppIconStylesShowcaseLauncher
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // An empty apps list skips the icon entirely, but the spacer and the label are
                // still emitted, so the cell is never blank.
                apps.firstOrNull()?.let { app ->
                    val onLaunch = remember<() -> Unit>(launcher, app) { { launcher.appManager.launchApp(app) } }
                    // The remembered lambda keyed on launcher and app keeps onClick stable across
                    // recompositions. The style overrides only size, scale, shadow
                    // and click on top of ModernLauncher.
                    val style = AppIconStyles.ModernLauncher.copy(
                        iconSize = 52.dp,
                        animationEnabled = true,
                        iconScale = 1.2f,
                        shadowElevation = 8.dp,
                        shadowColor = Color.Black,
                        onClick = onLaunch
                    )
                    // This call only passes the values on, and AppIconUtils applies the scale,
                    // shadow and animation.
                    AppIconUtils.AppIcon(app, style)
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The explicit color and 10.sp size take precedence over the values in bodySmall.
                Text("Scale", color = Color.Gray, fontSize = 10.sp, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
