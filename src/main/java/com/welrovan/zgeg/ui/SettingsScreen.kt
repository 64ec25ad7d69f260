/*
 * Builds the app's settings screen in Compose as a scrolling list of sections. Their rows read
 * settings from SettingsManager, write back through its setters, and store wallpaper choices
 * through a WallpaperManager. Tapping a row mostly sets a local flag or a nullable launcher value,
 * and each of these gates one dialog composed after the Scaffold. A single gallery picker serves
 * both global and per-launcher images, routed by pendingImageForLauncher, which must be set or
 * cleared before the picker is launched. Wallpaper values are fetched by method calls during
 * composition, so the counters wallpaperTick, imagePickerTrigger and colorPickerTrigger are built
 * into keys that force those calls to run again after a change.
 */
package com.welrovan.zgeg.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import com.welrovan.zgeg.core.ColorMode
import com.welrovan.zgeg.core.LauncherCategory
import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.LauncherInfo
import com.welrovan.zgeg.core.LoggingManager
import com.welrovan.zgeg.core.SettingsManager
import com.welrovan.zgeg.core.WallpaperManager
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    settingsManager: SettingsManager,
    loggingManager: LoggingManager,
    wallpaperTick: Int,
    onBackPressed: () -> Unit,
    onWallpaperUpdated: () -> Unit,
    onExportLogs: () -> Unit
) {
    // The context is used both to build the WallpaperManager and to start the intents that open
    // web pages.
    val context = LocalContext.current
    // Keyed on context, so one manager is reused across recompositions and rebuilt only if the
    // composition's context changes.
    val wallpaperManager = remember(context) { WallpaperManager(context) }
    // Fetched once when the screen enters composition. The wallpaper subtitle and the per-launcher
    // dialog share this list, while the default launcher and visibility dialogs fetch their own.
    val availableLaunchers = remember { LauncherFactory.getAvailableLaunchers() }
    // These values are read by delegation from holders in settingsManager. Each toggle below
    // writes the negation of the value read at the last composition.
    val isPerfMonitorEnabled by settingsManager.isPerfMonitorEnabled
    val defaultLauncherType by settingsManager.defaultLauncherType
    val isLoggingEnabled by settingsManager.isLoggingEnabled
    val autoLaunchDefault by settingsManager.autoLaunchDefault
    val hiddenLaunchers by settingsManager.hiddenLaunchers
    val colorMode by settingsManager.colorMode
    // Remembered without keys, so the counts under Export logs are taken once per entry into
    // composition. They do not change after logs are cleared or added while the screen stays open.
    val logStats = remember { loggingManager.getLogStats() }
    // Each Boolean gates one dialog at the end of this function. A row sets it to true, and that
    // dialog's confirm or dismiss handlers set it back.
    var showLauncherVisibilityDialog by remember { mutableStateOf(false) }
    var showDefaultLauncherDialog by remember { mutableStateOf(false) }
    var showClearLogsDialog by remember { mutableStateOf(false) }
    var showPerLauncherWallpaperDialog by remember { mutableStateOf(false) }
    var showGlobalColorPicker by remember { mutableStateOf(false) }
    var showColorModeDialog by remember { mutableStateOf(false) }
    var showLicensesDialog by remember { mutableStateOf(false) }
    // Non-null while the color picker for a single launcher is open. The value is the launcher
    // that the chosen color is stored for.
    var colorPickerForLauncher by remember { mutableStateOf<LauncherFactory.LauncherType?>(null) }
    // Where the next gallery result goes: a launcher type routes it to that launcher, and null
    // routes it to the global wallpaper.
    var pendingImageForLauncher by remember { mutableStateOf<LauncherFactory.LauncherType?>(null) }
    // Bumped after each per-launcher image is stored. It is part of the per-launcher dialog's key,
    // so a change makes those rows read their state again.
    var imagePickerTrigger by remember { mutableStateOf(0) }

    // A pending launcher gets a per-launcher image, otherwise the image becomes the global wallpaper
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // The target is read before the reset at the end of the callback, because that reset
            // runs whether or not an image came back.
            val target = pendingImageForLauncher
            if (target != null) {
                // Storing the image and raising both flags makes the launcher's row read "Custom
                // image set" once the dialog key changes. With allowChanges and useCustom true,
                // the first two branches are passed and the Image check picks the label.
                wallpaperManager.setLauncherImage(target, uri)
                wallpaperManager.setLauncherAllowChanges(target, true)
                wallpaperManager.setLauncherUseCustom(target, true)
                imagePickerTrigger++
                onWallpaperUpdated()
            } else {
                // With no pending launcher, the result replaces the global wallpaper.
                // imagePickerTrigger is not bumped on this path.
                wallpaperManager.setGlobalImage(uri)
                onWallpaperUpdated()
            }
        }
        // Cleared after every result, including a cancelled pick with a null uri, so a later
        // global pick is never sent to a launcher chosen earlier.
        pendingImageForLauncher = null
    }

    // The transparent container lets whatever is drawn behind this screen show through. The top
    // bar uses a nearly opaque surface variant instead.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.95f)
                )
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues: PaddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // App Info Section
            item {
                // Both rows here show fixed text, and only the developer row acts on a tap.
                SettingsSection(
                    title = "App Information",
                    icon = Icons.Default.Info
                ) {
                    SettingsClickableItem(
                        title = "Version",
                        subtitle = "1.0",
                        onClick = { /* No action */ }
                    )
                    // Tapping opens a web page through an ACTION_VIEW intent, started from the
                    // composition's context.
                    SettingsClickableItem(
                        title = "Developer",
                        subtitle = "Alex Sample",
                        onClick = { 
                            val intent = Intent(Intent.ACTION_VIEW, "https://developer.example/".toUri())
                            context.startActivity(intent)
                        }
                    )
                }
            }
            
            // Performance Section
            item {
                SettingsSection(
                    title = "Performance",
                    icon = Icons.Default.Speed
                ) {
                    // Writes the inverse of the value read at this composition. The subtitle
                    // switches between Enabled and Disabled once the stored value changes.
                    SettingsClickableItem(
                        title = "Performance Monitor",
                        subtitle = if (isPerfMonitorEnabled) "Enabled" else "Disabled",
                        onClick = {
                            settingsManager.setPerfMonitorEnabled(!isPerfMonitorEnabled)
                        }
                    )
                }
            }
            
            // Appearance Section
            item {
                SettingsSection(
                    title = "Appearance",
                    icon = Icons.Default.Palette
                ) {
                    // The when has no else, so it compiles only while it names every ColorMode
                    // value. A new mode needs a label here and in the mode dialog.
                    SettingsClickableItem(
                        title = "Color Mode",
                        subtitle = when (colorMode) {
                            ColorMode.LIGHT -> "Light"
                            ColorMode.DARK -> "Dark"
                            ColorMode.AUTO -> "Follow System"
                        },
                        onClick = {
                            showColorModeDialog = true
                        }
                    )
                }
            }
            
            // Wallpaper Section
            item(key = wallpaperTick) {
                // The enclosing item is keyed by wallpaperTick, so a new tick gives a new item.
                // This block then calls WallpaperManager again rather than keeping an old
                // subtitle.
                val wallpaperSubtitle = run {
                    val globalWallpaper = wallpaperManager.getGlobalWallpaper()
                    // Any launcher with its custom flag set outranks the global wallpaper. With
                    // one such launcher and a global image, the subtitle reads "Per-launcher
                    // wallpapers". Only launchers in availableLaunchers are checked.
                    val hasCustomLauncherEntries = availableLaunchers.any { li ->
                        wallpaperManager.isLauncherUseCustom(li.type)
                    }
                    // Only the Image subtype counts here; a SolidColor or any other global
                    // wallpaper falls through to the color branch.
                    val hasGlobalImage = globalWallpaper is WallpaperManager.Wallpaper.Image
                    when {
                        // Per-launcher wallpapers are explicitly configured
                        hasCustomLauncherEntries -> "Per-launcher wallpapers"
                        // Global image wallpaper
                        hasGlobalImage -> "Image wallpaper"
                        // Otherwise use global solid color (0xAARRGGBB)
                        else -> {
                            // When the global wallpaper is neither an image nor a SolidColor, the
                            // text falls back to white. Only the low 24 bits are shown and alpha
                            // is dropped, so 0xFF2196F3 gives red 0x21, green 0x96 and blue 0xF3,
                            // which prints "#2196F3".
                            val colorInt = (globalWallpaper as? WallpaperManager.Wallpaper.SolidColor)?.colorInt ?: android.graphics.Color.WHITE
                            // shr on a negative Int extends the sign, so 0xFF2196F3 shifted by 16
                            // gives 0xFFFFFF21. The mask with 0xFF keeps just 0x21, and the same
                            // masking holds for green and blue.
                            val red = (colorInt shr 16) and 0xFF
                            val green = (colorInt shr 8) and 0xFF
                            val blue = colorInt and 0xFF
                            "Global color: #%02X%02X%02X".format(red, green, blue)
                        }
                    }
                }

                // The per-launcher row carries the computed summary, while the other two rows have
                // fixed subtitles.
                SettingsSection(
                    title = "Wallpaper",
                    icon = Icons.Default.Wallpaper
                ) {
                    // Clearing the pending launcher before launching ensures the gallery result is
                    // stored as the global image.
                    SettingsClickableItem(
                        title = "Set global image",
                        subtitle = "Choose an image from gallery",
                        onClick = {
                            pendingImageForLauncher = null
                            imagePicker.launch("image/*")
                        }
                    )
                    // The picked color is applied to the global wallpaper by the dialog handler
                    // near the end of this function.
                    SettingsClickableItem(
                        title = "Select global color",
                        subtitle = "Pick a global color for all launchers",
                        onClick = {
                            showGlobalColorPicker = true
                        }
                    )
                    SettingsClickableItem(
                        title = "Per-launcher wallpaper",
                        subtitle = wallpaperSubtitle,
                        onClick = {
                            showPerLauncherWallpaperDialog = true
                        }
                    )
                }
            }
            
            // Default Launcher Section
            item {
                // getLauncherInfo gives null for a null default or a type it does not know, and
                // the subtitle then reads "None selected".
                val launcherInfo = LauncherFactory.getLauncherInfo(defaultLauncherType)
                SettingsSection(
                    title = "Default Launcher",
                    icon = Icons.Default.Home
                ) {
                    SettingsClickableItem(
                        title = "Set default launcher",
                        subtitle = launcherInfo?.name ?: "None selected",
                        onClick = {
                            showDefaultLauncherDialog = true
                        }
                    )
                    
                    // Flips the stored flag. The subtitle spells out both outcomes, so the current
                    // state is readable without opening anything.
                    SettingsClickableItem(
                        title = "Auto-launch default",
                        subtitle = if (autoLaunchDefault) "Enabled - Launch default on startup" 
                                  else "Disabled - Show launcher selector",
                        onClick = {
                            settingsManager.setAutoLaunchDefault(!autoLaunchDefault)
                        }
                    )
                    
                    // The dialog reads and writes the hidden set itself, so this screen passes it
                    // only the settingsManager.
                    SettingsClickableItem(
                        title = "Launcher visibility",
                        subtitle = "Show or hide available launchers in selector",
                        onClick = {
                            showLauncherVisibilityDialog = true
                        }
                    )
                }
            }
            
            // Logging Section
            item {
                SettingsSection(
                    title = "Logging",
                    icon = Icons.Default.BugReport
                ) {
                    // LoggingManager reads the flag at every entry, so a tap takes effect at once.
                    SettingsClickableItem(
                        title = "Enable logging",
                        subtitle = if (isLoggingEnabled) "Tap to disable logging" 
                                  else "Tap to enable logging",
                        onClick = {
                            settingsManager.setLoggingEnabled(!isLoggingEnabled)
                        }
                    )
                    
                    // If a stats lookup gives null, the string template prints "null"; a null
                    // stats value shows the fallback text instead. The export itself is left to
                    // the caller's onExportLogs.
                    SettingsClickableItem(
                        title = "Export logs",
                        subtitle = logStats?.let { stats ->
                            "Total logs: ${stats["totalEntries"]}, Performance: ${stats["totalPerfEntries"]}"
                        } ?: "Tap to export log files",
                        onClick = onExportLogs
                    )
                    
                    // Tapping only opens a confirmation; logs are deleted from that dialog's
                    // confirm button.
                    SettingsClickableItem(
                        title = "Clear logs",
                        subtitle = "Delete all log files",
                        onClick = {
                            showClearLogsDialog = true
                        }
                    )
                }
            }
            
            // About Section
            item {
                SettingsSection(
                    title = "About",
                    icon = Icons.Default.Info
                ) {
                    // Opens a dialog that lists bundled libraries with their licenses.
                    SettingsClickableItem(
                        title = "Open source licenses",
                        subtitle = "Third-party libraries used",
                        onClick = { showLicensesDialog = true }
                    )
                    // Works like the developer row: an ACTION_VIEW intent opens the issue page in
                    // whatever app handles web links.
                    SettingsClickableItem(
                        title = "Report an issue",
                        subtitle = "Open the issue tracker",
                        onClick = {
                            val intent = Intent(Intent.ACTION_VIEW, "https://issues.example/".toUri())
                            context.startActivity(intent)
                        }
                    )
                }
            }
        }
    }

    // The dialogs sit outside the Scaffold and are composed after it, each only while its flag or
    // pending value is set.
    if (showDefaultLauncherDialog) {
        // The dialog calls onSelectionChanged and then onDismiss on a pick, so it closes itself.
        // The new default comes back to this screen through defaultLauncherType.
        DefaultLauncherSelectionDialog(
            currentSelection = defaultLauncherType,
            onSelectionChanged = { settingsManager.setDefaultLauncherType(it) },
            onDismiss = { showDefaultLauncherDialog = false }
        )
    }

    if (showLauncherVisibilityDialog) {
        LauncherVisibilityDialog(
            settingsManager = settingsManager,
            onDismiss = { showLauncherVisibilityDialog = false }
        )
    }

    if (showClearLogsDialog) {
        // Deletion happens only on Clear; Cancel and tapping outside just hide the dialog. The
        // Export logs subtitle is not recomputed afterwards, because logStats is remembered once.
        AlertDialog(
            onDismissRequest = { showClearLogsDialog = false },
            confirmButton = {
                Button(onClick = {
                    loggingManager.clearAllLogs()
                    showClearLogsDialog = false
                }) {
                    Text("Clear")
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearLogsDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Clear Logs") },
            text = { Text("Are you sure you want to delete all log files? This action cannot be undone.") }
        )
    }

    // A picked color replaces the global wallpaper and closes the picker. onWallpaperUpdated lets
    // the caller refresh whatever depends on it.
    if (showGlobalColorPicker) {
        ColorPickerDialog(
            title = "Select Global Color",
            onColorSelected = { colorInt ->
                wallpaperManager.setGlobalColor(colorInt)
                onWallpaperUpdated()
                showGlobalColorPicker = false
            },
            onDismiss = { showGlobalColorPicker = false }
        )
    }

    // Bumped after each per-launcher color is stored. Together with imagePickerTrigger, it is part
    // of the per-launcher dialog's key.
    var colorPickerTrigger by remember { mutableStateOf(0) }
    // Copying the delegated property into a local val allows a smart cast to non-null. It also
    // keeps the launcher fixed for the callbacks after colorPickerForLauncher is reset.
    val pendingColorFor = colorPickerForLauncher
    if (pendingColorFor != null) {
        // Turns the enum constant name into a title: a name such as FOO_BAR becomes "FOO BAR",
        // then "foo bar", then "Foo bar". Locale.ROOT keeps the case change independent of the
        // device language.
        val launcherName = pendingColorFor.name
            .replace("_", " ")
            .lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase(Locale.ROOT) }
        // Allowing changes, storing the color and raising the custom flag make the launcher's row
        // read "Custom color" with the hex value. The counter then changes the dialog key, and
        // clearing the pending launcher closes this picker.
        ColorPickerDialog(
            title = "Select Color for $launcherName",
            onColorSelected = { colorInt ->
                wallpaperManager.setLauncherAllowChanges(pendingColorFor, true)
                wallpaperManager.setLauncherColor(pendingColorFor, colorInt)
                wallpaperManager.setLauncherUseCustom(pendingColorFor, true)
                colorPickerTrigger++
                onWallpaperUpdated()
                colorPickerForLauncher = null
            },
            onDismiss = { colorPickerForLauncher = null }
        )
    }

    // This dialog stays composed while the gallery or the per-launcher color picker is open, and
    // their results reach its rows through dialogKey.
    if (showPerLauncherWallpaperDialog) {
        // Changes whenever a wallpaper was picked so the dialog rows refresh
        val dialogKey = remember(imagePickerTrigger, wallpaperTick, colorPickerTrigger) {
            "$wallpaperTick-$imagePickerTrigger-$colorPickerTrigger"
        }
        // The key joins the three counters: tick 2, one image pick and no color pick give "2-1-0".
        // Any change yields a new string, and the rows re-read WallpaperManager.
        PerLauncherWallpaperDialog(
            availableLaunchers = availableLaunchers,
            wallpaperManager = wallpaperManager,
            dialogKey = dialogKey,
            onPickImageFor = { type ->
                pendingImageForLauncher = type
                imagePicker.launch("image/*")
            },
            onPickColorFor = { type -> colorPickerForLauncher = type },
            onUpdated = onWallpaperUpdated,
            onDismiss = { showPerLauncherWallpaperDialog = false }
        )
    }

    // Each library name becomes its own line followed by ": Apache License 2.0", and the lines are
    // joined with newlines into one Text.
    if (showLicensesDialog) {
        AlertDialog(
            onDismissRequest = { showLicensesDialog = false },
            confirmButton = { TextButton(onClick = { showLicensesDialog = false }) { Text("Close") } },
            title = { Text("Open Source Licenses") },
            text = {
                Text(listOf(
                    "AndroidX (Activity, Core, Lifecycle, Metrics, WebKit)",
                    "Jetpack Compose (UI, Foundation, Material 3, Material Icons)",
                    "Kotlin standard library and kotlinx.coroutines",
                    "Coil, with OkHttp and Okio",
                    "Accompanist Drawable Painter"
                ).joinToString("\n") { "$it: Apache License 2.0" })
            }
        )
    }

    // As with the default launcher dialog, a choice is written at once and the dialog closes
    // itself.
    if (showColorModeDialog) {
        ColorModeSelectionDialog(
            currentSelection = colorMode,
            onSelectionChanged = { settingsManager.setColorMode(it) },
            onDismiss = { showColorModeDialog = false }
        )
    }
}

/**
 * Draws one titled card: a row with an icon and a bold title, then the caller's content in a
 * padded Column. The content lambda runs with ColumnScope as its receiver, so items inside can use
 * Column-only modifiers such as weight. The translucent surfaceVariant lets the screen background
 * show through.
 */
@Composable
internal fun SettingsSection(
    title: String,
    icon: ImageVector,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f)
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(bottom = 12.dp)
            ) {
                // The icon is decorative, so contentDescription is null and accessibility services
                // announce only the title.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            // Content is emitted after the header row, so items appear below the title in the
            // order the caller emits them.
            content()
        }
    }
}

/**
 * Draws a full-width card with a title and a smaller subtitle, and the whole card takes the tap
 * through Card's onClick. Its vertical padding makes the gap between rows inside a section.
 */
@Composable
internal fun SettingsClickableItem(
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f)
        )
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Draws the same two-line text as SettingsClickableItem but without a card or click handling, for
 * rows that only display a value.
 */
@Composable
internal fun SettingsInfoItem(
    title: String,
    subtitle: String
) {
    Column(
        modifier = Modifier.padding(vertical = 8.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface
        )
        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Lists a none choice and each available launcher. Picking any row reports the choice and closes
 * the dialog at once, while Close dismisses without changing anything. The current selection is
 * marked with primary colors and a check icon.
 */
@Composable
private fun DefaultLauncherSelectionDialog(
    currentSelection: LauncherFactory.LauncherType?,
    onSelectionChanged: (LauncherFactory.LauncherType?) -> Unit,
    onDismiss: () -> Unit
) {
    // Fetched on each composition of the dialog rather than remembered.
    val availableLaunchers = LauncherFactory.getAvailableLaunchers()
    
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Close")
            }
        },
        title = {
            Text(
                text = "Select Default Launcher",
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            LazyColumn {
                item {
                    Text(
                        text = "Choose which launcher to use by default when this app starts:",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                }
                // NoneSelectionRow's result is invoked with the item scope as its argument. It
                // gets the same selection and dismiss callbacks as the launcher rows.
                item { NoneSelectionRow(currentSelection, onSelectionChanged, onDismiss)(this) }
                
                // LazyColumn keys must be unique, so each LauncherType may appear only once in the
                // list; a duplicate type name fails at run time.
                items(availableLaunchers, key = { info -> info.type.name }) { launcherInfo ->
                    val isSelected = launcherInfo.type == currentSelection
                    // Selected rows get a faint primary tint; the others stay transparent so the
                    // dialog surface shows.
                    val backgroundColor = if (isSelected) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                    } else {
                        Color.Transparent
                    }
                    
                    // A tap writes the selection first and dismisses second, so the value is
                    // stored even though the dialog then leaves composition.
                    Surface(
                        onClick = {
                            onSelectionChanged(launcherInfo.type)
                            onDismiss()
                        },
                        color = backgroundColor,
                        shape = RoundedCornerShape(8.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(12.dp)
                        ) {
                            Icon(
                                imageVector = getLauncherIcon(launcherInfo),
                                contentDescription = launcherInfo.name,
                                modifier = Modifier.size(24.dp),
                                tint = if (isSelected) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                }
                            )
                            
                            Spacer(modifier = Modifier.width(12.dp))
                            
                            // The weighted column takes the width left after the icons, and the
                            // marquee scrolls a name too long to fit.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = launcherInfo.name,
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = if (isSelected) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        MaterialTheme.colorScheme.onSurface
                                    },
                                    modifier = Modifier.basicMarquee()
                                )
                                
                                Text(
                                    text = launcherInfo.description,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = if (isSelected) {
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    }
                                )
                            }
                            
                            // The check icon and its spacer are added only for the selected row,
                            // so other rows keep the full text width.
                            if (isSelected) {
                                Spacer(modifier = Modifier.width(8.dp))
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = "Selected",
                                    tint = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}

/** An icon by the launcher's first category. */
private fun getLauncherIcon(launcherInfo: LauncherInfo): ImageVector = when (launcherInfo.categories.firstOrNull()) {
    // Only the first category counts. An empty category list, or any other first category, falls
    // back to the generic Apps icon.
    LauncherCategory.GAMES -> Icons.Default.SportsEsports
    LauncherCategory.SENSORS -> Icons.Default.Sensors
    LauncherCategory.SHOWCASE -> Icons.Default.Palette
    else -> Icons.Default.Apps
}

/**
 * Shows one switch per available launcher, where on means visible. It reads hiddenLaunchers from
 * settingsManager directly, so the switches follow the stored set.
 */
@Composable
private fun LauncherVisibilityDialog(
    settingsManager: SettingsManager,
    onDismiss: () -> Unit
) {
    val availableLaunchers = LauncherFactory.getAvailableLaunchers()
    val hiddenLaunchers by settingsManager.hiddenLaunchers
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        },
        title = {
            Text(
                text = "Launcher Visibility",
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            LazyColumn {
                items(availableLaunchers, key = { it.type.name }) { info ->
                    val isHidden = hiddenLaunchers.contains(info.type)
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                    ) {
                        // Hidden launchers get the dimmer onSurfaceVariant text color.
                        Text(
                            text = info.name,
                            style = MaterialTheme.typography.bodyLarge,
                            color = if (isHidden) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.weight(1f)
                        )
                        // The switch shows visibility, the inverse of the hidden flag. Switching
                        // on writes hidden false, and switching off writes hidden true.
                        Switch(
                            checked = !isHidden,
                            onCheckedChange = { checked ->
                                if (checked) {
                                    settingsManager.setLauncherHidden(info.type, false)
                                } else {
                                    settingsManager.setLauncherHidden(info.type, true)
                                }
                            }
                        )
                    }
                }
            }
        }
    )
}

/**
 * Offers a fixed palette of twelve ARGB colors, laid out four per row. Tapping a swatch passes its
 * Int to onColorSelected, and Cancel only dismisses. Closing after a pick is left to the caller's
 * callback.
 */
@Composable
private fun ColorPickerDialog(
    title: String,
    onColorSelected: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = listOf(
        0xFF000000.toInt(), // Black
        0xFFFFFFFF.toInt(), // White
        0xFF1F1F1F.toInt(), // Dark Gray
        0xFF404040.toInt(), // Gray
        0xFFFF5252.toInt(), // Red
        0xFFFF9800.toInt(), // Orange
        0xFFFFEB3B.toInt(), // Yellow
        0xFF4CAF50.toInt(), // Green
        0xFF2196F3.toInt(), // Blue
        0xFF3F51B5.toInt(), // Indigo
        0xFF9C27B0.toInt(), // Purple
        0xFF795548.toInt()  // Brown
    )
    
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = { Text(title) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Create color grid
                val rows = (colors.size + 3) / 4 // 4 colors per row
                // rows is a ceiling division: (12 + 3) / 4 gives 3 full rows. With 13 colors it
                // would give 4, the last holding one swatch.
                for (row in 0 until rows) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        for (col in 0 until 4) {
                            // The index runs row by row: row 1, column 2 gives 6, the seventh
                            // color.
                            val colorIndex = row * 4 + col
                            if (colorIndex < colors.size) {
                                val colorInt = colors[colorIndex]
                                val colorMaterial = Color(colorInt)
                                // Each swatch is an empty button whose container color is the
                                // color itself. Every cell has weight 1f, so the four share the
                                // row equally.
                                Button(
                                    onClick = { onColorSelected(colorInt) },
                                    modifier = Modifier.weight(1f),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colorMaterial
                                    )
                                ) {}
                            } else {
                                // Past the end of the palette, a weighted Spacer fills the cell,
                                // so swatches in a short last row keep the same width as those
                                // above.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Lists each available launcher with its wallpaper status, an Allow Changes switch, and buttons
 * that hand image or color picking back to the caller. On open and on Close, a launcher with
 * changes off, the custom flag on and no stored wallpaper gets its custom flag cleared. Rows read
 * WallpaperManager directly, so they are refreshed when dialogKey changes.
 */
@Composable
private fun PerLauncherWallpaperDialog(
    availableLaunchers: List<LauncherInfo>,
    wallpaperManager: WallpaperManager,
    dialogKey: String,
    onPickImageFor: (LauncherFactory.LauncherType) -> Unit,
    onPickColorFor: (LauncherFactory.LauncherType) -> Unit,
    onUpdated: () -> Unit,
    onDismiss: () -> Unit
) {
    // Ensure flags are accurate on open
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Keyed on Unit, so this pass runs once each time the dialog enters composition, not when
        // rows refresh. With changes off, custom on and a stored None, custom is turned off;
        // launchers with changes on are left untouched.
        availableLaunchers.forEach { info ->
            val type = info.type
            // The allow_changes flag getEffectiveWallpaper reads: off means the global wallpaper shows
            val allowChanges = wallpaperManager.isLauncherChangesAllowed(type)
            if (!allowChanges) {
                val useCustom = wallpaperManager.isLauncherUseCustom(type)
                val wallpaper = wallpaperManager.getLauncherWallpaper(type)
                val isNone = wallpaper is WallpaperManager.Wallpaper.None
                if (useCustom && isNone) {
                    wallpaperManager.setLauncherUseCustom(type, false)
                }
            }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                // Clean up flags before closing
                availableLaunchers.forEach { info ->
                    val type = info.type
                    // The same pass as on open runs before the caller is notified and the dialog
                    // closes. Tapping outside calls onDismiss directly and skips both the pass and
                    // onUpdated.
                    val allowChanges = wallpaperManager.isLauncherChangesAllowed(type)
                    if (!allowChanges) {
                        val useCustom = wallpaperManager.isLauncherUseCustom(type)
                        val wallpaper = wallpaperManager.getLauncherWallpaper(type)
                        val isNone = wallpaper is WallpaperManager.Wallpaper.None
                        if (useCustom && isNone) {
                            wallpaperManager.setLauncherUseCustom(type, false)
                        }
                    }
                }
                onUpdated()
                onDismiss()
            }) {
                Text("Close")
            }
        },
        title = { Text("Per-Launcher Wallpaper") },
        text = {
            LazyColumn {
                items(availableLaunchers, key = { it.type.name }) { info ->
                    // Re-read the wallpaper state whenever the dialog key changes
                    key(dialogKey) {
                        val type = info.type
                        // These three reads run again whenever the key block recomposes. The
                        // switch callback below uses the wallpaper value from this read, not a
                        // fresh one.
                        val allowChanges = wallpaperManager.isLauncherChangesAllowed(type)
                        val useCustom = wallpaperManager.isLauncherUseCustom(type)
                        val wallpaper = wallpaperManager.getLauncherWallpaper(type)

                        val title = info.name
                        // The first matching branch wins. A launcher whose changes are not allowed
                        // always reads as using the global wallpaper, whatever its custom flag or
                        // stored wallpaper say.
                        val subtitle = when {
                            !allowChanges -> "Uses global wallpaper (Allow Changes OFF)"
                            // With changes allowed but the custom flag down, any stored wallpaper
                            // is ignored and the row reports the global one.
                            !useCustom -> "Uses global wallpaper"
                            wallpaper is WallpaperManager.Wallpaper.Image -> "Custom image set"
                            wallpaper is WallpaperManager.Wallpaper.SolidColor -> {
                                val color = wallpaper.colorInt
                                // Uses the same masking as the screen's global color: 0xFF4CAF50
                                // gives r 0x4C, g 0xAF, b 0x50 and the text "Custom color:
                                // #4CAF50".
                                val r = (color shr 16) and 0xFF
                                val g = (color shr 8) and 0xFF
                                val b = color and 0xFF
                                "Custom color: #%02X%02X%02X".format(r, g, b)
                            }
                            else -> "Uses global wallpaper"
                        }

                        // The text column is weighted, so the switch and the two buttons keep
                        // their size and the text takes the remaining width.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(title, style = MaterialTheme.typography.bodyLarge)
                                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }

                            // Allow Changes per launcher
                            Switch(
                                checked = allowChanges,
                                onCheckedChange = { checked ->
                                            if (!checked) {
                                                    // Turning changes off keeps the custom flag raised
                                                    // only when a wallpaper is stored: a stored red
                                                    // color leaves custom on, while None turns it off.
                                                    // The row still reads "Allow Changes OFF" either
                                                    // way, since that branch comes first.
                                                    wallpaperManager.setLauncherAllowChanges(type, false)
                                                    val isNone = wallpaper is WallpaperManager.Wallpaper.None
                                                    if (!isNone) {
                                                        wallpaperManager.setLauncherUseCustom(type, true)
                                                    } else {
                                                        wallpaperManager.setLauncherUseCustom(type, false)
                                                    }
                                                } else {
                                                    // Turning changes back on drops the custom flag and
                                                    // clears the stored wallpaper. The row then falls
                                                    // back to the global wallpaper until Image or Color
                                                    // is used again.
                                                    wallpaperManager.setLauncherAllowChanges(type, true)
                                                    // Do not auto-enable custom; wait for explicit set action
                                                    wallpaperManager.setLauncherUseCustom(type, false)
                                                    wallpaperManager.clearLauncherWallpaper(type)
                                                }
                                    onUpdated()
                                }
                            )

                            // Image sets the screen's pending launcher and opens the gallery. The
                            // result stores the image, raises both flags and bumps
                            // imagePickerTrigger, which changes dialogKey and refreshes these
                            // rows.
                            Spacer(modifier = Modifier.width(8.dp))

                            // Set Image button
                            Button(onClick = { onPickImageFor(type) }, enabled = true) { Text("Image") }
                            // Color sets the screen's colorPickerForLauncher, which opens the
                            // color picker while this dialog stays composed. A pick bumps
                            // colorPickerTrigger, with the same effect on dialogKey.
                            Spacer(modifier = Modifier.width(8.dp))

                            // Set Color button
                            Button(onClick = { onPickColorFor(type) }, enabled = true) { Text("Color") }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Offers one radio row per ColorMode value. Tapping the row or its radio button writes the mode
 * and closes the dialog right away, while Close leaves the setting unchanged.
 */
@Composable
private fun ColorModeSelectionDialog(
    currentSelection: ColorMode,
    onSelectionChanged: (ColorMode) -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Close")
            }
        },
        title = {
            Text(
                text = "Select Color Mode",
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Column {
                // values() returns the modes in declaration order, which sets the row order here.
                ColorMode.values().forEach { mode ->
                    val isSelected = currentSelection == mode
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = isSelected,
                                onClick = {
                                    onSelectionChanged(mode)
                                    onDismiss()
                                }
                            )
                            .padding(vertical = 8.dp)
                    ) {
                        // The radio repeats the row's selectable action, so a tap on either one
                        // writes the mode and dismisses.
                        RadioButton(
                            selected = isSelected,
                            onClick = {
                                onSelectionChanged(mode)
                                onDismiss()
                            }
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Column {
                            Text(
                                text = when (mode) {
                                    ColorMode.LIGHT -> "Light"
                                    ColorMode.DARK -> "Dark"
                                    ColorMode.AUTO -> "Follow System"
                                },
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(
                                text = when (mode) {
                                    ColorMode.LIGHT -> "Always use light theme"
                                    ColorMode.DARK -> "Always use dark theme"
                                    ColorMode.AUTO -> "Match system dark mode setting"
                                },
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    )
}
