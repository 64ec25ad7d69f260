/*
 * Builds a launcher picker as a two-column lazy grid: an optional favorites block, an "All
 * Launchers" header with sort-mode chips, then either per-category groups or one sorted list, and
 * a wallpaper button at the end. Data and actions go through SettingsManager. Favorites and sort
 * mode are read as Compose state, so a change made by a chip or a star recomposes the screen, and
 * the launcher lists are fetched again on each recomposition. Every row is wrapped in
 * AnimatedItem, which fades and slides it in once hasAnimated turns true after the first
 * composition, with a delay that grows with a running item counter. Only one card is expanded at a
 * time, tracked in expandedCardKey using the same prefixed keys the grid uses.
 */
package com.welrovan.zgeg.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import com.welrovan.zgeg.core.LauncherCategory
import com.welrovan.zgeg.core.LauncherInfo
import com.welrovan.zgeg.core.LauncherFactory
import com.welrovan.zgeg.core.LauncherSortMode
import com.welrovan.zgeg.core.SettingsManager

/**
 * Écran d'accueil principal permettant à l'utilisateur de naviguer vers
 * les lanceurs disponibles, changer le fond d'écran ou accéder aux paramètres.
 */

/**
 * Composant helper pour l'animation de chaque élément de la grille
 */
@Composable
private fun AnimatedItem(
    index: Int,
    hasAnimated: Boolean,
    content: @Composable () -> Unit
) {
    // animateFloatAsState starts at its first target. An item composed while hasAnimated is still
    // false therefore starts invisible and animates to 1, while an item first composed after the
    // flag is true starts at 1 and does not animate. The delay is index * 30 ms, so index 10 waits
    // 300 ms before its 300 ms fade.
    val alpha by animateFloatAsState(
        targetValue = if (hasAnimated) 1f else 0f,
        animationSpec = tween(durationMillis = 300, delayMillis = index * 30),
        label = "item_alpha"
    )
    
    // Starts 20 pixels lower, since graphicsLayer translation is in pixels, and eases to 0 on the
    // same timing as the alpha, so the fade and the slide stay in step.
    val offsetY by animateFloatAsState(
        targetValue = if (hasAnimated) 0f else 20f,
        animationSpec = tween(durationMillis = 300, delayMillis = index * 30),
        label = "item_offset"
    )
    
    // Alpha and translation are applied in graphicsLayer, which changes only drawing. The item
    // keeps its layout slot, so its neighbours do not move while it animates.
    Box(
        modifier = Modifier.graphicsLayer {
            this.alpha = alpha
            this.translationY = offsetY
        }
    ) {
        content()
    }
}

/**
 * Divider visuel subtil entre les sections
 */
@Composable
private fun SectionDivider() {
    // Draws a 1 dp line whose gradient runs from transparent at both ends to the outline colour at
    // 40 % in the middle. The vertical padding sits outside the height, so the whole item takes 33
    // dp (16 + 1 + 16).
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .height(1.dp)
            .background(
                brush = androidx.compose.ui.graphics.Brush.horizontalGradient(
                    colors = listOf(
                        Color.Transparent,
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                        Color.Transparent
                    )
                )
            )
    )
}

/**
 * Entry screen of the launcher picker. The three callbacks only report the user's choice (launcher
 * type, wallpaper, settings), while favorite and sort-mode changes are written straight to
 * settingsManager.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LauncherSelectionScreen(
    settingsManager: SettingsManager,
    onLauncherSelected: (LauncherFactory.LauncherType) -> Unit,
    onWallpaperChangeClicked: () -> Unit,
    onSettingsClicked: () -> Unit
) {
    // État pour suivre la carte actuellement développée (une seule à la fois)
    var expandedCardKey by remember { mutableStateOf<String?>(null) }
    
    // État pour l'animation d'apparition des items (déclenché au lancement)
    var hasAnimated by remember { mutableStateOf(false) }
    
    // Déclencher l'animation au premier rendu du composable
    LaunchedEffect(Unit) {
        // Runs once after the first composition because its key is Unit. Setting the flag
        // retargets every composed AnimatedItem, which starts the staggered entrance, and later
        // recompositions do not run it again.
        hasAnimated = true
    }
    
    // Récupérer les favoris pour affichage
    val favorites by settingsManager.favoriteLaunchers
    
    // Récupérer le mode de tri actuel
    val sortMode by settingsManager.launcherSortMode
    
    // Lanceurs favoris
    val favoriteLaunchers = settingsManager.getFavoriteLauncherInfos()
    
    // Tous les lanceurs triés selon le mode
    val allSortedLaunchers = settingsManager.getSortedLaunchers()
    
    // Détecter si le thème système est le mode sombre
    val isDark = isSystemInDarkTheme()
    // Stacks a veil layer under the Scaffold. In dark theme it draws a 60 % surface tint over
    // whatever lies behind this screen, and in light theme it draws nothing. The Scaffold and top
    // bar use transparent containers, so that layer shows through.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Voile semi-transparent en mode sombre
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    if (isDark)
                        MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)
                    else
                        Color.Transparent
                )
        )
        
        // Contenu avec Scaffold en transparent
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { },
                    navigationIcon = {
                        TextButtonSettings(onClick = onSettingsClicked)
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                        actionIconContentColor = MaterialTheme.colorScheme.onSurface
                    )
                )
            },
            containerColor = Color.Transparent
        ) { innerPadding ->
            val groupedLaunchers = settingsManager.getLaunchersGroupedByCategory()
            
            // Compteur d'index global pour l'animation progressive
            var itemIndex = 0
            
            // Uses two fixed columns: headers, the divider, the sort row and the wallpaper button
            // span both, and each launcher card takes one. The item lambdas capture itemIndex and
            // increment it when each item's content composes, so the stagger follows the order in
            // which the grid composes items. The count restarts at 0 whenever this content lambda
            // recomposes.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(
                    LauncherCardDefaults.CARD_SPACING
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    LauncherCardDefaults.CARD_SPACING
                )
            ) {
                // ===== SECTION FAVORIS =====
                if (favoriteLaunchers.isNotEmpty()) {
                    // Shown only when at least one favorite exists. Span 2 matches
                    // GridCells.Fixed(2), so changing the column count means changing every
                    // full-width span too.
                    item(span = { GridItemSpan(2) }) {
                        FavoritesHeader(itemIndex++, hasAnimated)
                    }
                    
                    // Keys carry a "fav_" prefix because a favorite appears again in the category
                    // or sorted list below, and lazy grid keys must be unique.
                    // FavoriteLauncherItem rebuilds the same string, so expansion is tracked per
                    // section.
                    items(
                        favoriteLaunchers,
                        key = { "fav_${it.type.name}" }
                    ) { launcher ->
                        FavoriteLauncherItem(
                            launcher = launcher,
                            index = itemIndex++,
                            settingsManager = settingsManager,
                            onLauncherSelected = onLauncherSelected,
                            expandedCardKey = expandedCardKey,
                            onExpandedCardKeyChange = { expandedCardKey = it },
                            favorites = favorites,
                            hasAnimated = hasAnimated
                        )
                    }
                    
                    // Séparateur après les favoris
                    item(span = { GridItemSpan(2) }) {
                        // The divider exists only inside the favorites block. With no favorites,
                        // the grid starts directly at the All Launchers header.
                        AnimatedItem(itemIndex++, hasAnimated) {
                            SectionDivider()
                        }
                    }
                }
                
                // ===== TOUS LES LANCEURS =====
                item(span = { GridItemSpan(2) }) {
                    SectionHeader(itemIndex++, hasAnimated)
                }
                
                // ===== SÉLECTEUR DE MODE DE TRI =====
                item(span = { GridItemSpan(2) }) {
                    // Receives the current sortMode so the matching chip is highlighted. A chip
                    // tap writes through settingsManager, and the delegated sortMode read above
                    // then recomposes the grid into the other branch.
                    SortModeRow(itemIndex++, hasAnimated, settingsManager, sortMode)
                }
                
                // Affichage selon le mode sélectionné
                if (sortMode == LauncherSortMode.CATEGORY) {
                    // Mode catégorie : afficher les catégories avec leurs lanceurs
                    LauncherCategory.entries.forEach { category ->
                        val launchersInCategory = groupedLaunchers[category] ?: emptyList()
                        
                        // Categories are visited in the enum's declaration order. A category that
                        // is absent from the map or has no launchers emits neither a header nor
                        // cards. For category X and launcher Y the keys are "cat_header_X" and
                        // "cat_X_Y", so headers and cards never collide.
                        if (launchersInCategory.isNotEmpty()) {
                            // En-tête de catégorie
                            item(
                                key = "cat_header_${category.name}",
                                span = { GridItemSpan(2) }
                            ) {
                                CategoryHeader(itemIndex++, hasAnimated, category)
                            }
                            
                            // Lanceurs de la catégorie
                            items(
                                launchersInCategory,
                                key = { "cat_${category.name}_${it.type.name}" }
                            ) { launcher ->
                                CategoryLauncherItem(
                                    launcher = launcher,
                                    category = category,
                                    index = itemIndex++,
                                    settingsManager = settingsManager,
                                    onLauncherSelected = onLauncherSelected,
                                    expandedCardKey = expandedCardKey,
                                    onExpandedCardKeyChange = { expandedCardKey = it },
                                    favorites = favorites,
                                    hasAnimated = hasAnimated
                                )
                            }
                        }
                    }
                } else {
                    // Mode liste : afficher tous les lanceurs triés selon le mode
                    items(
                        allSortedLaunchers,
                        key = { "all_${it.type.name}" }
                    ) { launcher ->
                        AllLauncherItem(
                            launcher = launcher,
                            index = itemIndex++,
                            settingsManager = settingsManager,
                            onLauncherSelected = onLauncherSelected,
                            expandedCardKey = expandedCardKey,
                            onExpandedCardKeyChange = { expandedCardKey = it },
                            favorites = favorites,
                            hasAnimated = hasAnimated
                        )
                    }
                }
                
                // ===== BOUTON FOND D'ÉCRAN =====
                item(span = { GridItemSpan(2) }) {
                    // Always the last grid item and spans both columns, whatever the sort mode or
                    // favorites.
                    WallpaperButton(itemIndex++, hasAnimated, onWallpaperChangeClicked)
                }
            }
        }
    }
}

/**
 * Sélecteur de mode de tri
 */
@Composable
private fun SortModeChip(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole Surface is clickable, including the padding around the label. A selected chip gets
    // a primary fill, and the others get the surface colour at 70 % opacity.
    Surface(
        modifier = modifier
            .clickable { onClick() },
        shape = RoundedCornerShape(20.dp),
        color = if (isSelected) 
            MaterialTheme.colorScheme.primary 
        else 
            MaterialTheme.colorScheme.surface.copy(alpha = 0.7f)
    ) {
        // Text colour and weight follow the same selection flag as the fill: onPrimary and bold
        // when selected, onSurface and normal otherwise.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = if (isSelected) 
                MaterialTheme.colorScheme.onPrimary 
            else 
                MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge.copy(
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        )
    }
}

@Composable
private fun TextButtonSettings(onClick: () -> Unit) {
    // Sits in the app bar's navigation slot, so it appears at the start side with an empty title.
    TextButton(onClick = onClick) {
        // The icon has no content description, and the "Settings" text next to it labels the
        // button.
        Icon(Icons.Filled.Settings, contentDescription = null)
        Text("Settings", modifier = Modifier.padding(start = 4.dp))
    }
}

/**
 * Shared header renderer: bold titleLarge text with 8 dp vertical padding, wrapped in AnimatedItem
 * so headers join the same staggered entrance as the cards.
 */
@Composable
private fun ScreenHeader(index: Int, hasAnimated: Boolean, title: String) {
    AnimatedItem(index, hasAnimated) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(vertical = 8.dp)
        )
    }
}

@Composable
private fun FavoritesHeader(index: Int, hasAnimated: Boolean) = ScreenHeader(index, hasAnimated, "Favorites")

@Composable
private fun SectionHeader(index: Int, hasAnimated: Boolean) = ScreenHeader(index, hasAnimated, "All Launchers")

/**
 * Takes its text from the category's displayName instead of a fixed string like the other two
 * headers.
 */
@Composable
private fun CategoryHeader(index: Int, hasAnimated: Boolean, category: LauncherCategory) =
    ScreenHeader(index, hasAnimated, category.displayName)

/**
 * Renders one chip per LauncherSortMode entry, in declaration order, spaced 8 dp apart in a single
 * row.
 */
@Composable
private fun SortModeRow(index: Int, hasAnimated: Boolean, settingsManager: SettingsManager, sortMode: LauncherSortMode) {
    AnimatedItem(index, hasAnimated) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The when below has no else branch and must be exhaustive, so adding a sort mode
            // fails to compile until it gets a label here.
            LauncherSortMode.entries.forEach { mode ->
                SortModeChip(
                    label = when (mode) {
                        LauncherSortMode.ALPHABETICAL -> "A-Z"
                        LauncherSortMode.USAGE_COUNT -> "Most used"
                        LauncherSortMode.CATEGORY -> "Category"
                    },
                    isSelected = mode == sortMode,
                    onClick = { settingsManager.setLauncherSortMode(mode) }
                )
            }
        }
    }
}

/**
 * One card of the grid under [key]; the info arrow toggles the expanded card between this key and
 * none.
 */
@Composable
private fun LauncherItem(
    key: String,
    launcher: LauncherInfo,
    index: Int,
    settingsManager: SettingsManager,
    onLauncherSelected: (LauncherFactory.LauncherType) -> Unit,
    expandedCardKey: String?,
    onExpandedCardKeyChange: (String?) -> Unit,
    favorites: Set<LauncherFactory.LauncherType>,
    hasAnimated: Boolean
) {
    // Favorite status comes from the favorites set passed down from the screen's state, so the
    // star updates as soon as that state changes.
    val isFavorite = launcher.type in favorites
    // Tapping the card selects the launcher. The info click toggles: if this key is expanded it
    // sends null, otherwise it sends this key, replacing any other expanded key. With "fav_A"
    // expanded, tapping info on "all_A" expands "all_A" and collapses "fav_A". The star click
    // writes the negation of the current status.
    LauncherCard(
        launcherInfo = launcher,
        isExpanded = expandedCardKey == key,
        isFavorite = isFavorite,
        index = index,
        hasAnimated = hasAnimated,
        onCardClick = { onLauncherSelected(launcher.type) },
        onInfoClick = { onExpandedCardKeyChange(if (expandedCardKey == key) null else key) },
        onFavoriteClick = { settingsManager.setLauncherFavorite(launcher.type, !isFavorite) }
    )
}

/**
 * Builds the "fav_" key, which must match the key of the favorites items() call for expansion to
 * follow the right card.
 */
@Composable
private fun FavoriteLauncherItem(
    launcher: LauncherInfo,
    index: Int,
    settingsManager: SettingsManager,
    onLauncherSelected: (LauncherFactory.LauncherType) -> Unit,
    expandedCardKey: String?,
    onExpandedCardKeyChange: (String?) -> Unit,
    favorites: Set<LauncherFactory.LauncherType>,
    hasAnimated: Boolean
) = LauncherItem("fav_${launcher.type.name}", launcher, index, settingsManager, onLauncherSelected,
    expandedCardKey, onExpandedCardKeyChange, favorites, hasAnimated)

/**
 * Builds its key from both the category and launcher names, matching the key of the category
 * items() call.
 */
@Composable
private fun CategoryLauncherItem(
    launcher: LauncherInfo,
    category: LauncherCategory,
    index: Int,
    settingsManager: SettingsManager,
    onLauncherSelected: (LauncherFactory.LauncherType) -> Unit,
    expandedCardKey: String?,
    onExpandedCardKeyChange: (String?) -> Unit,
    favorites: Set<LauncherFactory.LauncherType>,
    hasAnimated: Boolean
) = LauncherItem("cat_${category.name}_${launcher.type.name}", launcher, index, settingsManager,
    onLauncherSelected, expandedCardKey, onExpandedCardKeyChange, favorites, hasAnimated)

/**
 * Builds the "all_" key, matching the key of the sorted-list items() call.
 */
@Composable
private fun AllLauncherItem(
    launcher: LauncherInfo,
    index: Int,
    settingsManager: SettingsManager,
    onLauncherSelected: (LauncherFactory.LauncherType) -> Unit,
    expandedCardKey: String?,
    onExpandedCardKeyChange: (String?) -> Unit,
    favorites: Set<LauncherFactory.LauncherType>,
    hasAnimated: Boolean
) = LauncherItem("all_${launcher.type.name}", launcher, index, settingsManager, onLauncherSelected,
    expandedCardKey, onExpandedCardKeyChange, favorites, hasAnimated)

/**
 * Full-width outlined button that only forwards the click, wrapped in AnimatedItem like every
 * other row.
 */
@Composable
private fun WallpaperButton(index: Int, hasAnimated: Boolean, onClick: () -> Unit) {
    AnimatedItem(index, hasAnimated) {
        OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            Text("Change wallpaper")
        }
    }
}
