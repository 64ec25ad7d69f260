/*
 * Shows a scrolling gallery of app icon styles, drawn with the user's installed apps, as a
 * launcher screen on a dark gradient. The host calls initialize first to create the AppManager.
 * LauncherUI then loads the app list once, and a row of category chips writes selectedCategory,
 * which decides whether the list shows every section or a single category's section. Each fixed
 * section pairs a list of icon-drawing lambdas with captions and hands them to StyleGrid, which
 * lays out three cells per row and feeds each lambda an app. Every icon helper builds an
 * AppIconConfig and passes it through launchingIcon, so tapping any sample launches that app
 * through the shared AppManager.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrovan.zgeg.core.AppIconStyles
import com.welrovan.zgeg.core.AppIconUtils
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

/**
 * Holds the one AppManager and the selected category. All drawing happens through LauncherUI and
 * the private composables it calls.
 */
class AppIconStylesShowcaseLauncher : LauncherBase {

    /**
     * Set only by initialize. LauncherUI and every launchingIcon click read it, so initialize must
     * run before the UI is composed, or the lateinit access throws.
     */
    internal lateinit var appManager: AppManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }

    /**
     * The getter builds a new LauncherConfig on each read instead of caching one; the name and
     * background colour are constants.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Enhanced Icon Styles Showcase",
            backgroundColor = Color(0xFF0A0A0A)
        )

    /**
     * Compose state, so assigning it from a chip click recomposes LauncherUI. It starts at "All
     * Styles", the sentinel LauncherUI checks to show every section. The private setter keeps
     * writes inside this class.
     */
    internal var selectedCategory by mutableStateOf<String>("All Styles")
        private set

    @Composable
    private fun CategoryFilter(
        selectedCategory: String,
        onCategorySelected: (String) -> Unit
    ) {
        // The sentinel is placed first, before the category keys, so it is always the leftmost
        // chip. The keys are read again from getStylesByCategory on every composition.
        val categories = listOf("All Styles") + AppIconStyles.getStylesByCategory().keys.toList()
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The lambda passes the chip's own name to the callback; the chip is highlighted when
            // its name equals the current selection.
            items(categories) { category ->
                CategoryChip(
                    category = category,
                    isSelected = selectedCategory == category,
                    onClick = { onCategorySelected(category) }
                )
            }
        }
    }

    @Composable
    internal fun QuickAccessSection(apps: List<AppInfo>) {
        StyleSection("Quick Access - Enhanced Extensions") {
            // The apps and the four lambdas are paired by index in StyleGrid. With fewer than four
            // apps, the apps repeat: with two apps, cells 0 to 3 get apps 0, 1, 0, 1.
            val styleApps = apps.take(4)
            val composables = listOf<@Composable (AppInfo) -> Unit>(
                { it.getEnhancedFloatingCapsule(64.dp, 22.dp) },
                { it.getEnhancedSimpleRectIcon(64.dp, 16.dp) },
                { it.getEnhancedCapsuleIcon(64.dp) },
                { it.getEnhancedSeamlessIcon(64.dp, 16.dp) }
            )

            val labels = listOf(
                "Floating Capsule",
                "Simple Rect",
                "Capsule",
                "Seamless"
            )

            StyleGrid(
                apps = styleApps,
                composables = composables,
                labels = labels
            )
        }
    }

    @Composable
    internal fun EnhancedExtensionsSection(apps: List<AppInfo>) {
        StyleSection("New Enhanced Features") {
            // StyleGrid draws one cell per lambda, so only the first four of these apps can appear
            // here.
            val styleApps = apps.take(6)
            val composables = listOf<@Composable (AppInfo) -> Unit>(
                { it.getEnhancedIconWithGlow(80.dp) },
                { it.getPreciseRoundedIcon(80.dp, 16.dp) },
                { it.getIconWithCustomText(80.dp, 0.8f, "TOP") },
                { it.getCircularIconWithBorder(80.dp) }
            )

            val labels = listOf(
                "Enhanced Glow",
                "Precise Rounded",
                "Custom Text Top",
                "Circular Bordered"
            )

            StyleGrid(
                apps = styleApps,
                composables = composables,
                labels = labels
            )
        }
    }

    @Composable
    internal fun StyleCategorySection(
        title: String,
        styles: List<Pair<String, AppIconUtils.AppIconConfig>>,
        apps: List<AppInfo>,
        detailed: Boolean = false
    ) {
        StyleSection(title) {
            // Inside this lambda, this refers to the launcher instance, which is passed along with
            // the inputs. The value returned by StyleCategorySectionContent is invoked at once,
            // inside the section card.
            StyleCategorySectionContent(detailed, styles, apps, this)()
        }
    }

    @Composable
    internal fun QualityComparisonSection(apps: List<AppInfo>) {
        StyleSection("Quality Levels Comparison") {
            // Five apps and five lambdas give a row of three cells and then a row of two.
            val styleApps = apps.take(5)
            val composables = listOf<@Composable (AppInfo) -> Unit>(
                { it.getEnhancedIconWithGlow(72.dp) },
                { it.getEnhancedFloatingCapsule(64.dp, 20.dp) },
                { it.getIconWithShadow(72.dp, 16.dp, true, 8.dp) },
                { it.getCircularIconWithRing(72.dp, 2.dp) },
                { it.getProfessionalIcon(72.dp) }
            )

            val labels = listOf(
                "High Quality Glow",
                "Enhanced Capsule",
                "Shadow Drop",
                "Ring Accent",
                "Professional"
            )

            StyleGrid(
                apps = styleApps,
                composables = composables,
                labels = labels
            )
        }
    }

    @Composable
    internal fun ShapeVariationsSection(apps: List<AppInfo>) {
        StyleSection("Shape Variations") {
            val styleApps = apps.take(4)
            // The first three cells differ only in corner radius (8, 16 and 24 dp), so the
            // rounding can be compared side by side; the fourth is the bordered circle.
            val composables = listOf<@Composable (AppInfo) -> Unit>(
                { it.getPreciseRoundedIcon(72.dp, 8.dp) },
                { it.getPreciseRoundedIcon(72.dp, 16.dp) },
                { it.getPreciseRoundedIcon(72.dp, 24.dp) },
                { it.getCircularIconWithBorder(72.dp, 3.dp) }
            )

            val labels = listOf(
                "Sharp Corners",
                "Medium Corners",
                "Large Radius",
                "Perfect Circle"
            )

            StyleGrid(
                apps = styleApps,
                composables = composables,
                labels = labels
            )
        }
    }

    @Composable
    internal fun TextPositionSection(apps: List<AppInfo>) {
        StyleSection("Text Position Options") {
            val styleApps = apps.take(4)
            val composables = listOf<@Composable (AppInfo) -> Unit>(
                { it.getIconWithCustomText(72.dp, 1.0f, "TOP") },
                { it.getEnhancedIconWithGlow(72.dp) },
                { it.getCircularIconWithRing(72.dp, 2.dp) },
                { it.getProfessionalIcon(72.dp) }
            )

            val labels = listOf(
                "Top Position",
                "Bottom Position",
                "Center Position",
                "Right Position"
            )

            StyleGrid(
                apps = styleApps,
                composables = composables,
                labels = labels
            )
        }
    }

    @Composable
    internal fun AdvancedEffectsSection(apps: List<AppInfo>) {
        StyleSection("Advanced Visual Effects") {
            val styleApps = apps.take(4)
            val composables = listOf<@Composable (AppInfo) -> Unit>(
                { it.getEnhancedIconWithGlow(72.dp) },
                { it.getIconWithShadow(72.dp, 16.dp, true, 12.dp) },
                { it.getCircularIconWithBorder(72.dp, 4.dp) },
                { it.getIconWithShadow(72.dp, 20.dp, true, 16.dp) }
            )

            val labels = listOf(
                "Blue Glow",
                "Shadow Effect",
                "Thick Border",
                "Deep Shadow"
            )

            StyleGrid(
                apps = styleApps,
                composables = composables,
                labels = labels
            )
        }
    }

    @Composable
    internal fun InteractiveInfoSection() {
        // A static list of captioned chips. It is added as the last LazyColumn item in both the
        // all-styles view and the single-category view.
        StyleSection("Interactive Features") {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                InfoChip("\uD83C\uDFAF All icons are clickable and launch apps", Color(0xFF4A90E2))
                // The count is read from getAllStyles() on each composition, so it tracks the list
                // rather than a fixed number.
                InfoChip("\uD83C\uDFA8 ${AppIconStyles.getAllStyles().size} unique styles available", Color(0xFF50C878))
                InfoChip("\u26A1 Enhanced with new visual effects", Color(0xFFFFD700))
                InfoChip("\uD83D\uDD27 Customizable through extension functions", Color(0xFFFF6B6B))
                InfoChip("\uD83D\uDCF1 Optimized for different screen sizes", Color(0xFF9B59B6))
            }
        }
    }

    /**
     * The same colour serves twice: at full strength for the text, and at 20 percent alpha for the
     * card fill, so each chip reads as a tinted version of its text colour.
     */
    @Composable
    private fun InfoChip(text: String, color: Color) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = color.copy(alpha = 0.2f)
            ),
            shape = RoundedCornerShape(20.dp)
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                color = color,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    /**
     * Shared frame for every section: a rounded, nearly opaque dark card with a bold title, then
     * the caller's content stacked below in the same padded Column.
     */
    @Composable
    private fun StyleSection(
        title: String,
        content: @Composable () -> Unit
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFF1E1E1E).copy(alpha = 0.9f)
            ),
            shape = RoundedCornerShape(16.dp)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = title,
                    modifier = Modifier.padding(bottom = 12.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                content()
            }
        }
    }

    @Composable
    override fun LauncherUI() {
        // remember keeps the first result for as long as LauncherUI stays in composition, so apps
        // installed or removed later show up only after it leaves and re-enters composition.
        val apps = remember { appManager.getUserApps() }

        // Returning early keeps StyleGrid from ever receiving an empty list, where apps.size would
        // be zero and the index modulo would throw.
        if (apps.isEmpty()) {
            EmptyAppsMessage()
            return
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF0A0A0A),
                            Color(0xFF1A1A2E),
                            Color(0xFF0A0A0A)
                        )
                    )
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Enhanced Icon Styles Showcase",
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )

            // The count is computed again on each composition from getAllStyles, like the one in
            // the info section.
            Text(
                text = "Explore ${AppIconStyles.getAllStyles().size} unique icon styles with enhanced visual effects",
                modifier = Modifier.padding(bottom = 16.dp),
                color = Color.Gray,
                style = MaterialTheme.typography.bodyMedium
            )

            // The chip callback writes the state property, which recomposes this function and
            // rebuilds the LazyColumn below for the new selection.
            CategoryFilter(
                selectedCategory = selectedCategory,
                onCategorySelected = { selectedCategory = it }
            )

            Spacer(modifier = Modifier.height(16.dp))

            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // A category whose name equals the sentinel string would take this branch too,
                // because the sentinel is checked first.
                if (selectedCategory == "All Styles") {
                    item { QuickAccessSection(apps) }
                    item { EnhancedExtensionsSection(apps) }

                    // One lazy item per category, in the map's iteration order, placed between the
                    // two fixed groups of sections.
                    AppIconStyles.getStylesByCategory().forEach { (category, styles) ->
                        item {
                            StyleCategorySection(
                                title = category,
                                styles = styles,
                                apps = apps,
                                detailed = false
                            )
                        }
                    }

                    item { QualityComparisonSection(apps) }
                    item { ShapeVariationsSection(apps) }
                    item { TextPositionSection(apps) }
                    item { AdvancedEffectsSection(apps) }
                } else {
                    // The lookup returns null for a name that is not a key in getStylesByCategory(). In
                    // that case no category section is added, and the list holds only the info
                    // section.
                    val selectedStyles = AppIconStyles.getStylesByCategory()[selectedCategory]
                    selectedStyles?.let { styles ->
                        item {
                            StyleCategorySection(
                                title = selectedCategory,
                                styles = styles,
                                apps = apps,
                                detailed = false
                            )
                        }
                    }
                }

                // Added outside the if, so it appears in every view, including a view whose
                // category lookup found nothing.
                item { InteractiveInfoSection() }
            }
        }
    }

    /**
     * A clickable Card that shows the selected state with a blue fill against a dark grey one; it
     * holds no state itself.
     */
    @Composable
    private fun CategoryChip(category: String, isSelected: Boolean, onClick: () -> Unit) {
        Card(
            onClick = onClick,
            colors = CardDefaults.cardColors(
                containerColor = if (isSelected) Color(0xFF4A90E2) else Color(0xFF2A2A2A)
            ),
            shape = RoundedCornerShape(20.dp)
        ) {
            Text(
                text = category,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }

    /**
     * Non-lazy rows of three captioned cells, one per composable; the apps repeat when there are
     * fewer of them than composables.
     */
    @Composable
    private fun StyleGrid(
        apps: List<AppInfo>,
        composables: List<@Composable (AppInfo) -> Unit>,
        labels: List<String>
    ) {
        // One grid row per three indices, with 16 dp between rows and 12 dp between cells.
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Chunking indices, not apps, makes the lambda count set the layout: four lambdas give
            // [0,1,2] and [3].
            composables.indices.chunked(3).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Every cell has weight 1, so a row with fewer than three cells stretches
                    // them. In the [3] row above, the one cell takes the full width.
                    row.forEach { index ->
                        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            // The modulo wraps the app index, so any non-empty app list fills
                            // every cell. Each cell draws its lambda with that app.
                            composables[index](apps[index % apps.size])
                            Spacer(modifier = Modifier.height(8.dp))
                            // labels must be at least as long as composables, since it is indexed
                            // by the same position.
                            Text(labels[index], color = Color.Gray, fontSize = 10.sp, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }

    /** Every sample icon is clickable and opens its app. */
    @Composable
    private fun AppInfo.launchingIcon(config: AppIconUtils.AppIconConfig) {
        // copy overwrites clickable and onClick in whatever config is passed in, so a preset's own
        // click settings never take effect here. The lambda captures the receiver app and launches
        // it through the shared AppManager.
        AppIconUtils.AppIcon(this, config.copy(clickable = true, onClick = { appManager.launchApp(this) }))
    }

    /**
     * RoundedCornerShape(50) is a percentage, so the backdrop is a pill. cornerRadius rounds only
     * the icon, and the label floats below it.
     */
    @Composable
    private fun AppInfo.getEnhancedFloatingCapsule(size: Dp, cornerRadius: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, iconCornerRadius = cornerRadius, textPosition = AppIconUtils.TextPosition.FLOATING_BELOW,
            padding = 8.dp, backgroundShape = RoundedCornerShape(50), backgroundColor = Color.White.copy(alpha = 0.1f)
        )
    )

    /**
     * Here cornerRadius rounds the dark backdrop while the icon itself stays square.
     */
    @Composable
    private fun AppInfo.getEnhancedSimpleRectIcon(size: Dp, cornerRadius: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, iconShape = AppIconUtils.IconShape.SQUARE, textColor = Color.White,
            padding = 6.dp, backgroundShape = RoundedCornerShape(cornerRadius), backgroundColor = Color(0xFF2A2A2A)
        )
    )

    /**
     * A round icon with its one-line label to the right, on a translucent blue pill; there is no
     * corner-radius parameter.
     */
    @Composable
    private fun AppInfo.getEnhancedCapsuleIcon(size: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, iconShape = AppIconUtils.IconShape.CIRCLE, textPosition = AppIconUtils.TextPosition.RIGHT,
            textColor = Color.White, textMaxLines = 1, padding = 6.dp,
            backgroundShape = RoundedCornerShape(50), backgroundColor = Color(0xFF4A90E2).copy(alpha = 0.3f)
        )
    )

    /**
     * Builds the same config as getPreciseRoundedIcon: only size, icon rounding and white text,
     * with no backdrop.
     */
    @Composable
    private fun AppInfo.getEnhancedSeamlessIcon(size: Dp, cornerRadius: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(iconSize = size, iconCornerRadius = cornerRadius, textColor = Color.White)
    )

    /**
     * Requests ULTRA icon quality and places a radial blue-to-transparent gradient behind the icon
     * in a 24 dp rounded backdrop; the icon corner is fixed at 16 dp.
     */
    @Composable
    private fun AppInfo.getEnhancedIconWithGlow(size: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, iconQuality = AppIconUtils.IconQuality.ULTRA, iconCornerRadius = 16.dp, textColor = Color.White,
            padding = 8.dp, backgroundShape = RoundedCornerShape(24.dp),
            backgroundGradient = Brush.radialGradient(listOf(Color(0xFF4A90E2).copy(alpha = 0.6f), Color.Transparent))
        )
    )

    @Composable
    private fun AppInfo.getPreciseRoundedIcon(size: Dp, cornerRadius: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(iconSize = size, iconCornerRadius = cornerRadius, textColor = Color.White)
    )

    /**
     * Text size is 12 sp times textScale, so 1.0 gives 12 sp. valueOf throws
     * IllegalArgumentException when position is not the exact name of a TextPosition constant.
     */
    @Composable
    private fun AppInfo.getIconWithCustomText(size: Dp, textScale: Float, position: String) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, textPosition = AppIconUtils.TextPosition.valueOf(position),
            textSize = (12 * textScale).sp, textColor = Color.White
        )
    )

    /**
     * Label hidden; the circular backdrop carries a white border whose width defaults to 2 dp when
     * the caller omits it.
     */
    @Composable
    private fun AppInfo.getCircularIconWithBorder(size: Dp, borderWidth: Dp = 2.dp) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, iconShape = AppIconUtils.IconShape.CIRCLE, showText = false,
            backgroundShape = CircleShape, borderWidth = borderWidth, borderColor = Color.White
        )
    )

    /**
     * Elevation sets the drop-shadow depth with a black shadow colour; showText is passed through,
     * so the label can be turned off.
     */
    @Composable
    private fun AppInfo.getIconWithShadow(size: Dp, cornerRadius: Dp, showText: Boolean, elevation: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, iconCornerRadius = cornerRadius, showText = showText, textColor = Color.White,
            elevation = elevation, shadowColor = Color.Black
        )
    )

    /**
     * The label sits over the centre of the round icon, framed by a green ring of the given width.
     */
    @Composable
    private fun AppInfo.getCircularIconWithRing(size: Dp, ringWidth: Dp) = launchingIcon(
        AppIconUtils.AppIconConfig(
            iconSize = size, iconShape = AppIconUtils.IconShape.CIRCLE, textPosition = AppIconUtils.TextPosition.OVERLAY_CENTER,
            padding = 4.dp, backgroundShape = CircleShape, borderWidth = ringWidth, borderColor = Color(0xFF50C878)
        )
    )

    /**
     * Copies the Corporate preset and changes only iconSize; launchingIcon then replaces the
     * preset's click settings.
     */
    @Composable
    private fun AppInfo.getProfessionalIcon(size: Dp) = launchingIcon(AppIconStyles.Corporate.copy(iconSize = size))

    /**
     * Shown in place of the whole gallery when getUserApps returns no apps; it offers no retry,
     * since the list is remembered.
     */
    @Composable
    private fun EmptyAppsMessage() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "No apps found. Please install some apps to see them here.",
                modifier = Modifier.padding(16.dp),
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
