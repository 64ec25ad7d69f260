/*
 * Builds a scrolling showcase of app icon layouts from the device's user apps, with each icon
 * opening its app when tapped. `initialize` must run before `LauncherUI`, because it creates the
 * `AppManager` that the UI both reads apps from and launches them through. `LauncherUI` loads the
 * app list once and returns early with a message when the list is empty. Otherwise it stacks
 * titled `TestSection` cards in a lazy column. Each card's helper draws the same apps through
 * different `AppIconUtils` configurations, and most of them share `CaptionedIconRow`.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

/**
 * Test launcher for demonstrating AppIconUtils functionality.
 * This launcher showcases different icon usage patterns and provides
 * a testing environment for the icon utilities.
 */
class AppIconTestLauncher : LauncherBase {
    
    /**
     * Set only by `initialize`; reading it before then throws
     * `UninitializedPropertyAccessException`, so the host must call `initialize` before composing
     * `LauncherUI`.
     */
    internal lateinit var appManager: AppManager
    
    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }
    
    /**
     * A new `LauncherConfig` is built on every read rather than stored.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "App Icon Test Launcher",
            backgroundColor = Color.Black
        )
    
    @Composable
    override fun LauncherUI() {
        // The list is fetched once and kept for as long as this composable stays in composition,
        // so apps installed or removed later do not show until it is recomposed from scratch.
        val apps = remember { appManager.getUserApps() }
        
        // The early return guards the helpers below: `CaptionedIconRow` divides by `apps.size`,
        // and `ErrorHandlingTests` calls `apps.first()`. Both would throw on an empty list.
        if (apps.isEmpty()) {
            EmptyAppsMessage()
            return
        }
        
        // Each section is its own lazy item, so it is composed only when scrolled into view. That
        // is why the sections use plain `Row` and `Column` inside, not nested lazy lists.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Header
            item {
                LauncherHeader()
            }
            
            // Test different icon configurations
            item {
                TestSection("16dp Icons") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // With fewer than four apps, `take` returns only those that exist, so the
                        // row simply holds fewer icons.
                        apps.take(4).forEach { app -> // Show first 4 apps
                            with(AppIconUtils) {
                                app.toLauncherGridIcon(
                                    onClick = { appManager.launchApp(app) }
                                )
                            }
                        }
                    }
                }
            }
            item {
                TestSection("Rounded Corner Sizes") {
                    RoundedCornerTests(apps)
                }
            }
            
            item {
                TestSection("Font Size Variations") {
                    FontSizeTests(apps)
                }
            }
            
            item {
                TestSection("Grid Layouts") {
                    GridLayoutTests(apps)
                }
            }
            
            item {
                TestSection("List Layouts") {
                    ListLayoutTests(apps)
                }
            }
            
            item {
                TestSection("Configuration Tests") {
                    ConfigurationTests(apps)
                }
            }
            
            item {
                TestSection("Error Handling") {
                    ErrorHandlingTests(apps)
                }
            }
            
            item {
                TestSection("AppGrid Integration") {
                    AppGridIntegrationTests(apps)
                }
            }
        }
    }
    
    /**
     * Wraps any section content in a full-width card on the `surfaceVariant` color, with the title
     * above the content.
     */
    @Composable
    fun TestSection(title: String, content: @Composable () -> Unit) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            )
        ) {
            TestSectionContent(title, content)
        }
    }
    
    @Composable
    private fun LauncherHeader() {
        Column {
            Text(
                text = "App Icon Test Launcher",
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onBackground
            )
            Text(
                text = "AppIconUtils configurations drawn with the installed apps; tap an icon to open its app",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
            )
        }
    }

    /**
     * Pads the card's interior by 16dp and places the title 12dp above the content.
     */
    @Composable
    private fun TestSectionContent(title: String, content: @Composable () -> Unit) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            content()
        }
    }

    /**
     * One captioned icon per config in a horizontally scrolling row; the apps repeat when there
     * are fewer apps than configs, and a tap opens the icon's app.
     */
    @Composable
    private fun CaptionedIconRow(apps: List<AppInfo>, configs: List<Pair<String, AppIconUtils.AppIconConfig>>) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The modulo wraps the app index. For example, with 4 configs and 2 apps, indices
            // 0,1,2,3 pick apps 0,1,0,1, so every config is drawn even with few apps. The caller
            // must pass a non-empty app list.
            configs.forEachIndexed { index, (caption, config) ->
                val app = apps[index % apps.size]
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // `copy` forces the icon to be clickable and replaces any `onClick` in the
                    // passed config with a launch of the app this icon shows.
                    AppIconUtils.AppIcon(app, config.copy(clickable = true, onClick = { appManager.launchApp(app) }))
                    Text(caption, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    @Composable
    private fun RoundedCornerTests(apps: List<AppInfo>) {
        // Four radii, 0, 8, 16 and 24dp, on a fixed 56dp icon, so only the corner rounding
        // differs. Each caption reads like "8dp".
        CaptionedIconRow(apps, listOf(0, 8, 16, 24).map { radius ->
            "${radius}dp" to AppIconUtils.AppIconConfig(iconSize = 56.dp, iconCornerRadius = radius.dp)
        })
    }

    @Composable
    private fun FontSizeTests(apps: List<AppInfo>) {
        // Only the label size varies here, from 10sp to 16sp, on a fixed 48dp icon.
        CaptionedIconRow(apps, listOf(10, 12, 14, 16).map { size ->
            "${size}sp" to AppIconUtils.AppIconConfig(iconSize = 48.dp, textSize = size.sp)
        })
    }

    /** A four-column grid of the first eight apps, built from plain rows (it sits in a lazy item). */
    @Composable
    private fun GridLayoutTests(apps: List<AppInfo>) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // `chunked(4)` splits at most eight apps into rows of four. For example, six apps give
            // one row of 4 and one of 2.
            apps.take(8).chunked(4).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    row.forEach { app ->
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                            AppIconUtils.AppIcon(
                                app,
                                AppIconUtils.AppIconConfig(iconSize = 48.dp, textSize = 11.sp, textMaxLines = 1, onClick = { appManager.launchApp(app) })
                            )
                        }
                    }
                    // Pads a short last row with empty weighted boxes. With 2 icons, 2 spacers are
                    // added, so each icon keeps a quarter of the width. Without them, `weight(1f)`
                    // would stretch the two icons across the whole row.
                    repeat(4 - row.size) { Box(modifier = Modifier.weight(1f)) }
                }
            }
        }
    }

    @Composable
    private fun ListLayoutTests(apps: List<AppInfo>) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The first five apps at most, each with its label to the right of a 40dp icon and
            // kept to one line.
            apps.take(5).forEach { app ->
                AppIconUtils.AppIcon(
                    app,
                    AppIconUtils.AppIconConfig(
                        iconSize = 40.dp,
                        textPosition = AppIconUtils.TextPosition.RIGHT,
                        textSize = 16.sp,
                        textMaxLines = 1,
                        spacing = 16.dp,
                        onClick = { appManager.launchApp(app) }
                    )
                )
            }
        }
    }

    @Composable
    private fun ConfigurationTests(apps: List<AppInfo>) {
        // Passes the app list and this launcher instance to `AppIconTestLauncherContent`, which
        // draws this section's content.
        AppIconTestLauncherContent(apps, this)
    }

    /** An installed app without an icon drawable, and a package that is not installed at all. */
    @Composable
    private fun ErrorHandlingTests(apps: List<AppInfo>) {
        // Built positionally, with `null` as the last constructor argument, for a package name
        // that is not expected to be installed.
        val missing = AppInfo("Not Installed", "com.welrovan.zgeg.missing", "com.welrovan.zgeg.missing.Main", null)
        // Two apps against two configs, so the modulo in `CaptionedIconRow` maps them one to one.
        // `apps.first()` is safe only because `LauncherUI` has already returned when the list is
        // empty.
        CaptionedIconRow(
            listOf(apps.first().copy(icon = null), missing),
            listOf("Null icon" to AppIconUtils.AppIconConfig(), "Missing package" to AppIconUtils.AppIconConfig())
        )
    }

    @Composable
    private fun AppGridIntegrationTests(apps: List<AppInfo>) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            with(AppIconUtils) {
                // The same first two apps are drawn twice, once through `toLauncherGridIcon` and
                // once through `toIconComposable` at 60dp, so the two extension paths sit side by
                // side. The row does not scroll.
                apps.take(2).forEach { app -> app.toLauncherGridIcon(onClick = { appManager.launchApp(app) }) }
                apps.take(2).forEach { app ->
                    app.toIconComposable(AppIconUtils.AppIconConfig(iconSize = 60.dp, onClick = { appManager.launchApp(app) }))
                }
            }
        }
    }

    /**
     * Fills the whole screen and centers the text, since it replaces the entire lazy column.
     */
    @Composable
    private fun EmptyAppsMessage() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "No apps available to test",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground
            )
        }
    }
}
