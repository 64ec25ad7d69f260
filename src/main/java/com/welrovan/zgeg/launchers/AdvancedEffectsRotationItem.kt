/*
 * Renders one showcase cell for a lazy list: a centered column with the first app's icon, drawn in
 * a rotated and bordered version of the ModernLauncher style, then a small "Rotation" caption. The
 * app list and launcher come in through the constructor and are read when the class is invoked
 * inside a LazyItemScope. Tapping the icon launches that app through launcher.appManager.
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
 * Advanced Effects Showcase: Rotation Item.
 */
class AdvancedEffectsRotationItem(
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
                // If apps is empty, no icon is emitted, and the cell shows only the spacer and the
                // caption.
                apps.firstOrNull()?.let { app ->
                    val onLaunch = remember<() -> Unit>(launcher, app) { { launcher.appManager.launchApp(app) } }
                    // The launch lambda above is remembered against launcher and app, so onClick
                    // keeps the same instance across recompositions until either changes. Only the
                    // listed fields differ from ModernLauncher.
                    val style = AppIconStyles.ModernLauncher.copy(
                        iconSize = 52.dp,
                        animationEnabled = true,
                        iconRotation = 15f,
                        borderWidth = 2.dp,
                        borderColor = Color(0xFF00FF88),
                        onClick = onLaunch
                    )
                    // The 15f rotation, border and animation flag are only handed over in the
                    // style; AppIconUtils decides how the icon applies them.
                    AppIconUtils.AppIcon(app, style)
                }
                // The 8.dp gap separates caption from icon, and it stays in place even when no
                // icon is drawn.
                Spacer(modifier = Modifier.height(8.dp))
                Text("Rotation", color = Color.Gray, fontSize = 10.sp, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
