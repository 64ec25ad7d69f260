package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import com.welrovan.zgeg.core.AppIconUtils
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
     * Assigned only in initialize, so initialize must run before LauncherUI or any launch
     * callback.
     */
    internal lateinit var appManager: AppManager
    
    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }
    
    override fun getConfig(): LauncherConfig {
        return LauncherConfig(
            name = "App Icon Test Launcher",
            backgroundColor = Color.Black,
            supportsLandscape = false
        )
    }
    
    @Composable
    override fun LauncherUI() {
        // remember keeps this list for as long as LauncherUI stays in composition, so
        // recompositions reuse it and apps installed or removed meanwhile stay unseen until it
        // leaves and re-enters. The first read of appManager here throws if initialize has not
        // run.
        val apps = remember { appManager.getUserApps() }
        
        if (apps.isEmpty()) {
            EmptyAppsMessage()
            // With no apps, only the message is emitted and none of the test sections are built.
            return
        }
        
        // Each section is a single lazy item, so a section's contents compose all at once when it
        // scrolls into view.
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
                        // take(4) returns all apps when fewer than four exist, so one to three
                        // icons render without error.
                        apps.take(4).forEach { app -> // Show first 4 apps
                            AppIconUtils.toLauncherGridIcon(
                                appInfo = app,
                                onLaunch = { appManager.launchApp(app) }
                            )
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
     * Every section shares the same full-width card styling, with the title and body laid out by
     * TestSectionContent.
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
