/*
 * Renders one section of an icon-style showcase, where every named icon configuration is applied
 * to the first app in the list. Calling the class picks a layout. When detailed, it builds a fixed
 * grid of three-wide rows with a size and quality caption under each cell. Otherwise it builds a
 * lazy horizontal row whose content-type and item lambdas come from the two top-level factory
 * functions. Both layouts draw icons through AppIconStyles.withStyle, and a tap launches the app
 * via launcher.appManager.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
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

/** Content of a style category section: a grid of styled icons when [detailed], otherwise a horizontal row. */
internal class StyleCategorySectionContent(
    private val detailed: Boolean,
    private val styles: List<Pair<String, AppIconUtils.AppIconConfig>>,
    private val apps: List<AppInfo>,
    private val launcher: AppIconStylesShowcaseLauncher
) {
    @Composable
    operator fun invoke() {
        if (detailed) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Splits styles into rows of at most three, so seven styles give rows of 3, 3 and
                // 1. In the last row the single weighted cell takes the whole row width, so its
                // content is centred across the row.
                styles.chunked(3).forEach { chunk ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each cell has weight 1f, so the cells in a row share its width equally.
                        chunk.forEach { (displayName, iconConfig) ->
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Every cell shows the same first app. With an empty app list no
                                // icon is drawn and only the captions appear.
                                apps.firstOrNull()?.let { app ->
                                    with(AppIconStyles) {
                                        // withStyle is an extension declared inside AppIconStyles,
                                        // so it is only reachable within the with scope.
                                        app.withStyle(
                                            style = iconConfig,
                                            onClick = { launcher.appManager.launchApp(app) }
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = displayName,
                                    color = Color.White.copy(alpha = 0.8f),
                                    fontSize = 11.sp,
                                    maxLines = 2,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // Second caption joins the config's iconSize and its quality
                                // description with a bullet, for example a size and a quality
                                // label.
                                Text(
                                    text = "${iconConfig.iconSize} • ${iconConfig.iconQuality.description}",
                                    color = Color.Gray,
                                    fontSize = 9.sp,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // A lazy row composes only the cells currently on screen, unlike the eager grid above.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The count bounds each index to 0 until styles.size, so styles[index] in both
                // lambdas stays in range. The content type lets Compose reuse cells that share a
                // textPosition.
                items(
                    count = styles.size,
                    contentType = appIconStylesItemsContentType(styles),
                    itemContent = appIconStylesItemsContent(styles, apps, launcher)
                )
            }
        }
    }
}

/** Cells differ in layout only by where the style puts its label. */
internal fun appIconStylesItemsContentType(
    styles: List<Pair<String, AppIconUtils.AppIconConfig>>
): (Int) -> Any? = { index -> styles[index].second.textPosition }

/** One cell per style: the first app drawn in that style (a tap opens it), captioned with the style's name. */
internal fun appIconStylesItemsContent(
    styles: List<Pair<String, AppIconUtils.AppIconConfig>>,
    apps: List<AppInfo>,
    launcher: AppIconStylesShowcaseLauncher
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (displayName, iconConfig) = styles[index]
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        apps.firstOrNull()?.let { app ->
            with(AppIconStyles) {
                // Same rendering and tap action as a detailed grid cell, but this layout has no
                // size or quality caption.
                app.withStyle(style = iconConfig, onClick = { launcher.appManager.launchApp(app) })
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Unlike the grid caption, this one sets no maxLines limit.
        Text(
            text = displayName,
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 11.sp,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
