/*
 * Shows one app's icon four times, under the captions Rotation, Scale, Border and Tint, so the
 * effect of each AppIconUtils.AppIconConfig setting can be compared side by side. Each variant
 * builds its own config, and AppIconUtils.AppIcon draws it inside a captioned column. All four
 * configs share a 48dp size, animationEnabled = false and a click handler that launches the app
 * through launcher.appManager. The icons therefore differ in only one property each.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo

/**
 * 应用图标测试启动器
 * 演示 AppIconUtils 的各种使用方式和效果
 */

@Composable
fun AppIconTestLauncherContent(
    apps: List<AppInfo>,
    launcher: AppIconTestLauncher
) {
    // Because of apps.take(1), an empty apps list leaves this Column with no children. A longer
    // list still shows only its first app.
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 使用第一个应用作为测试对象
        apps.take(1).forEach { testApp ->
            // 测试各种效果
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 旋转
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Of the settings that vary between the four icons, only iconRotation = 15f is
                    // set here. Size, animation and click handling match the other three icons.
                    AppIconUtils.AppIcon(
                        app = testApp,
                        config = AppIconUtils.AppIconConfig(
                            iconSize = 48.dp,
                            iconRotation = 15f,
                            animationEnabled = false,
                            clickable = true,
                            onClick = { launcher.appManager.launchApp(testApp) }
                        )
                    )
                    // The caption takes its colour and style from MaterialTheme (onBackground,
                    // bodySmall), so it follows the active theme rather than a fixed colour.
                    Text("Rotation", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodySmall)
                }

                // 缩放
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // An iconScale of 1.3 on a 48dp icon works out to about 62dp (48 × 1.3 =
                    // 62.4), larger than its neighbours.
                    AppIconUtils.AppIcon(
                        app = testApp,
                        config = AppIconUtils.AppIconConfig(
                            iconSize = 48.dp,
                            iconScale = 1.3f,
                            animationEnabled = false,
                            clickable = true,
                            onClick = { launcher.appManager.launchApp(testApp) }
                        )
                    )
                    Text("Scale", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodySmall)
                }

                // 边框
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only this config sets borderWidth and borderColor; the other three leave
                    // them unset, so this is the one outlined icon.
                    AppIconUtils.AppIcon(
                        app = testApp,
                        config = AppIconUtils.AppIconConfig(
                            iconSize = 48.dp,
                            animationEnabled = false,
                            borderWidth = 3.dp,
                            borderColor = Color.Cyan,
                            clickable = true,
                            onClick = { launcher.appManager.launchApp(testApp) }
                        )
                    )
                    // The caption sits under the bordered icon in the same centred column, like
                    // the other three.
                    Text("Border", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodySmall)
                }

                // 颜色覆盖
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only iconTint changes here, set to red.
                    AppIconUtils.AppIcon(
                        app = testApp,
                        config = AppIconUtils.AppIconConfig(
                            iconSize = 48.dp,
                            iconTint = Color.Red,
                            animationEnabled = false,
                            clickable = true,
                            onClick = { launcher.appManager.launchApp(testApp) }
                        )
                    )
                    // This is the last of four columns. The Row places three 16dp gaps between
                    // them, adding 48dp to the combined column widths.
                    Text("Tint", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
