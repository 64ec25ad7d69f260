/*
 * Runs a pairs-matching memory game in Compose in which each card shows one of the user's apps,
 * and a matched card becomes a shortcut that launches its app. LauncherUI builds a shuffled deck
 * with createGameCards, keeps the deck, the flipped indices, the score and the timer in Compose
 * state, and hands each card to MemoryCard inside a grid sized by calculateOptimalGrid. A click
 * flips a card into flippedCards; a keyed effect waits one second, then marks both cards matched
 * or turns them back, and clears the list. initialize must run before LauncherUI, because
 * LauncherUI reads the lateinit appManager.
 */
package com.welrovan.zgeg.launchers

import androidx.activity.ComponentActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig
import kotlin.random.Random

class MemoryLauncher : LauncherBase {

    companion object {
        /**
         * Caps the deck at 16 apps even when more are installed, so the grid never holds more than
         * 32 cards.
         */
        private const val MAX_PAIRS = 16 // Maximum number of pairs (32 cards)
        val BACKGROUND_COLOR = Color(0xFF1A1A2E)
        val CARD_BACK_COLOR = Color(0xFF16213E)
        val FLIPPED_CARD_COLOR = Color(0xFF0F3460)
        val MATCHED_CARD_COLOR = Color(0xFF2E7D32)
    }

    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException, so
     * the host must call initialize before composing LauncherUI.
     */
    internal lateinit var appManager: AppManager

    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }

    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Memory Launcher",
            backgroundColor = Color.Transparent
        )

    @Composable
    override fun LauncherUI() {
        val context = LocalContext.current
        // Remembered without keys, so the app list is read once per composition lifetime and a
        // reset reuses the same apps.
        val apps = remember { appManager.getUserApps() }

        // Returns before any game state is created, so an empty app list never builds a deck or
        // starts the timer.
        if (apps.isEmpty()) {
            EmptyAppsMessage()
            return
        }

        // Create memory cards from the first few apps
        val gameCards = remember(apps) { createGameCards(apps) }
        // Keyed on gameCards so a new deck would replace the working copy; later flips and matches
        // replace this list with modified copies rather than mutating it, which is what triggers
        // recomposition.
        var cards by remember(gameCards) { mutableStateOf(gameCards) }
        // Holds the grid indices of face-up, unresolved cards, in click order; it never exceeds
        // two because clicks are refused once it reaches two.
        var flippedCards by remember { mutableStateOf<List<Int>>(emptyList()) }
        var gameState by remember { mutableStateOf(GameState.PLAYING) }
        var matchedPairs by remember { mutableStateOf(0) }
        var moves by remember { mutableStateOf(0) }
        // Changing this value is what restarts the timer effect below, which is how a reset
        // restarts the clock.
        var startTime by remember { mutableStateOf(System.currentTimeMillis()) }
        var gameTime by remember { mutableStateOf(0L) }

        // Game timer
        LaunchedEffect(startTime) {
            // gameState is re-read on every pass, so the loop ends within a second of the game
            // completing and the displayed time freezes; only a reset, by changing startTime,
            // relaunches it.
            while (gameState == GameState.PLAYING) {
                kotlinx.coroutines.delay(1000)
                // Derived from the wall clock rather than by counting ticks, so a late delay
                // cannot make the timer drift; for example 65,400 ms elapsed shows 65s.
                gameTime = (System.currentTimeMillis() - startTime) / 1000
            }
        }

        // Check for matches when two cards are flipped
        LaunchedEffect(flippedCards) {
            // The effect relaunches whenever the list changes, including when it is cleared at the
            // end, but it only acts once a second card has been added.
            if (flippedCards.size == 2) {
                // During this pause clicks are blocked by the flippedCards.size < 2 check in
                // onClick, so the player cannot flip a third card before the pair resolves.
                kotlinx.coroutines.delay(1000) // Show cards briefly

                val first = cards[flippedCards[0]]
                val second = cards[flippedCards[1]]

                // Two cards form a pair when they hold equal AppInfo values under ==, since
                // createGameCards puts the same AppInfo object into both cards of a pair.
                if (first.app == second.app) {
                    // Match found
                    cards = cards.toMutableList().apply {
                        this[flippedCards[0]] = this[flippedCards[0]].copy(isMatched = true)
                        this[flippedCards[1]] = this[flippedCards[1]].copy(isMatched = true)
                    }
                    matchedPairs += 1

                    // Check for win condition
                    if (matchedPairs == gameCards.size / 2) {
                        gameState = GameState.COMPLETE
                    }
                } else {
                    // No match, flip back
                    cards = cards.toMutableList().apply {
                        this[flippedCards[0]] = this[flippedCards[0]].copy(isFlipped = false)
                        this[flippedCards[1]] = this[flippedCards[1]].copy(isFlipped = false)
                    }
                }

                // Clearing the list both re-enables clicks and changes the effect key, which
                // relaunches this effect as a no-op.
                flippedCards = emptyList()
            }
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Background
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f))
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Game Header
                GameHeader(
                    matchedPairs = matchedPairs,
                    totalPairs = gameCards.size / 2,
                    moves = moves,
                    gameTime = gameTime,
                    onReset = {
                        cards = createGameCards(apps)
                        flippedCards = emptyList()
                        gameState = GameState.PLAYING
                        matchedPairs = 0
                        moves = 0
                        gameTime = 0
                        startTime = System.currentTimeMillis()
                    }
                )

                Spacer(modifier = Modifier.height(8.dp))

                val configuration = LocalConfiguration.current
                val screenHeight = configuration.screenHeightDp.dp
                val screenWidth = configuration.screenWidthDp.dp
                val density = LocalDensity.current

                // Calculate grid dimensions for optimal card display
                val gridDimensions = remember(cards.size, screenHeight, screenWidth) {
                    // The 180dp reserve covers the header and spacing above the grid, and 48dp is
                    // the Column's 8dp side padding plus the grid's 16dp content padding on each
                    // side.
                    calculateOptimalGrid(
                        cardCount = cards.size,
                        availableHeight = screenHeight - 180.dp, // Header space
                        availableWidth = screenWidth - 48.dp    // Padding
                    )
                }

                // Calculate card size based on grid
                val cardSize = remember(gridDimensions, screenWidth, screenHeight) {
                    val spacing = 8.dp
                    val availableWidth = screenWidth - 48.dp
                    val availableHeight = screenHeight - 180.dp

                    // Repeats the per-cell calculation from calculateOptimalGrid, then caps it at
                    // 120dp. For example, 32 cards in a 360×620dp area give a 4×8 grid, width
                    // (360−24)/4 = 84dp, height (620−56)/8 = 70.5dp, so cards are 70.5dp.
                    val maxWidth = (availableWidth - (spacing * (gridDimensions.columns - 1))) / gridDimensions.columns
                    val maxHeight = (availableHeight - (spacing * (gridDimensions.rows - 1))) / gridDimensions.rows

                    minOf(maxWidth, maxHeight, 120.dp) // Max 120dp per card
                }

                LazyVerticalGrid(
                    columns = GridCells.Fixed(gridDimensions.columns),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
                ) {
                    items(cards.size) { index ->
                        MemoryCard(
                            card = cards[index],
                            cardSize = cardSize,
                            index = index,
                            gridDimensions = gridDimensions,
                            onClick = {
                                if (gameState == GameState.PLAYING &&
                                    !cards[index].isFlipped &&
                                    !cards[index].isMatched &&
                                    flippedCards.size < 2) {

                                    cards = cards.toMutableList().apply {
                                        this[index] = this[index].copy(isFlipped = true)
                                    }
                                    flippedCards = flippedCards + index
                                    // Reads the state value just written, so this is true on the
                                    // second card of an attempt and moves counts one per pair
                                    // attempt.
                                    if (flippedCards.size == 2) {
                                        moves++
                                    }
                                }
                            },
                            onMatchedClick = {
                                appManager.launchApp(cards[index].app)
                            }
                        )
                    }
                }
            }

            // Game completion celebration
            if (gameState == GameState.COMPLETE) {
                // Drawn after the Column, so the confetti is layered over the grid.
                ConfettiEffect()
            }
        }
    }

    /**
     * Shows progress as plain text, and its reset button hands control back to LauncherUI's
     * onReset, which owns all the state.
     */
    @Composable
    private fun GameHeader(
        matchedPairs: Int,
        totalPairs: Int,
        moves: Int,
        gameTime: Long,
        onReset: () -> Unit
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White.copy(alpha = 0.9f),
                    RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Stats
            Text(
                text = "Pairs: $matchedPairs/$totalPairs | Moves: $moves | Time: ${gameTime}s",
                color = Color.Black.copy(alpha = 0.8f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )

            // Reset button
            IconButton(onClick = onReset) {
                Text(
                    text = "⟲",
                    color = Color.Black.copy(alpha = 0.8f),
                    fontSize = 20.sp
                )
            }
        }
    }

    @Composable
    internal fun MemoryCard(
        card: MemoryCard,
        cardSize: Dp,
        index: Int,
        gridDimensions: GridDimensions,
        onClick: () -> Unit,
        onMatchedClick: () -> Unit
    ) {
        // Targets 180° for face-up or matched cards and 0° otherwise, animating over 300 ms in
        // either direction.
        val rotation by animateFloatAsState(
            targetValue = if (card.isFlipped || card.isMatched) 180f else 0f,
            animationSpec = tween(300),
            label = "card_flip"
        )

        val row = index / gridDimensions.columns
        val col = index % gridDimensions.columns
        val colProgress = col.toFloat() / maxOf(1, gridDimensions.columns - 1)
        val rowProgress = row.toFloat() / maxOf(1, gridDimensions.rows - 1)

        val cardColor = Brush.linearGradient(
            colors = listOf(
                Color(0xFF667EEA),
                Color(0xFF764BA2),
                Color(0xFF4FACFE)
            )
        )

        Box(
            modifier = Modifier
                .size(cardSize)
                .graphicsLayer {
                    rotationY = rotation
                    // Here density is the graphics layer's pixel density, so the camera distance
                    // scales with the screen and the 3D flip keeps the same perspective on every
                    // device.
                    cameraDistance = 12f * density
                }
                .clickable(
                    enabled = true,
                    onClick = if (card.isMatched) onMatchedClick else onClick
                )
        ) {
            // Swaps faces at the edge-on midpoint of the flip, so the back shows for the first
            // half of the animation and the face for the second.
            if (rotation > 90f) {
                // Show app icon when flipped
                Card(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer { rotationY = 180f },
                    colors = CardDefaults.cardColors(
                        containerColor = if (card.isMatched) MATCHED_CARD_COLOR else FLIPPED_CARD_COLOR
                    ),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = if (card.isMatched) 8.dp else 4.dp
                    )
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(4.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Apps without an icon show only their name.
                        card.app.icon?.let { icon ->
                            Image(
                                bitmap = icon.toBitmap(100, 100).asImageBitmap(),
                                contentDescription = card.app.name,
                                modifier = Modifier.size(cardSize * 0.5f)
                            )
                        }
                        Text(
                            text = card.app.name,
                            color = Color.White,
                            fontSize = 10.sp,
                            maxLines = 1,
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            } else {
                // Show card back
                Card(
                    modifier = Modifier.fillMaxSize(),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.Transparent
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(cardColor, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "?",
                            color = Color.White,
                            fontSize = (cardSize.value * 0.3f).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun ConfettiEffect() {
        val confettiParticles = remember {
            List(100) {
                ConfettiParticle(
                    x = kotlin.random.Random.nextFloat(),
                    y = kotlin.random.Random.nextFloat() * -0.5f,
                    color = listOf(
                        Color(0xFFFF6B6B), Color(0xFF4ECDC4), Color(0xFFFFE66D),
                        Color(0xFF95E1D3), Color(0xFFF38181), Color(0xFFAA96DA),
                        Color(0xFFFCBF49)
                    ).random(Random),
                    speedY = kotlin.random.Random.nextFloat() * 0.5f + 0.5f,
                    speedX = kotlin.random.Random.nextFloat() * 0.2f - 0.1f,
                    rotation = kotlin.random.Random.nextFloat() * 360f,
                    rotationSpeed = kotlin.random.Random.nextFloat() * 360f - 180f,
                    size = kotlin.random.Random.nextFloat() * 8f + 6f
                )
            }
        }

        var particles by remember { mutableStateOf(confettiParticles) }

        LaunchedEffect(Unit) {
            while (true) {
                // Each tick advances every particle by speed × 0.016 s, matching the 16 ms delay.
                // x wraps with mod so drifting particles re-enter from the opposite side. A
                // particle falling at 0.5 from y = −0.5 reaches the 1.2 cutoff after about 3.4 s
                // and is dropped.
                particles = particles.map { particle ->
                    particle.copy(
                        x = (particle.x + particle.speedX * 0.016f).mod(1f),
                        y = particle.y + particle.speedY * 0.016f,
                        rotation = particle.rotation + particle.rotationSpeed * 0.016f
                    )
                }.filter { it.y < 1.2f }

                kotlinx.coroutines.delay(16)
            }
        }

        Canvas(modifier = Modifier.fillMaxSize()) {
            particles.forEach { particle ->
                val x = particle.x * size.width
                val y = particle.y * size.height

                withTransform({
                    // Rotates the canvas about the particle's position, so each rectangle spins in
                    // place instead of orbiting the canvas origin.
                    rotate(particle.rotation, Offset(x, y))
                }) {
                    drawRect(
                        color = particle.color,
                        topLeft = Offset(
                            x - particle.size / 2,
                            y - particle.size / 2
                        ),
                        size = Size(particle.size, particle.size * 1.5f)
                    )
                }
            }
        }
    }

    @Composable
    private fun EmptyAppsMessage() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "No apps available for memory game",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * Tries 1 to 10 columns, giving each the fewest rows that hold every card, and keeps the
     * layout whose square cell, limited by width or height, is largest. Because the comparison is
     * strict, a tie keeps the smaller column count. If no layout reaches 40dp, it falls back to a
     * single column of cardCount rows.
     */
    private fun calculateOptimalGrid(cardCount: Int, availableHeight: Dp, availableWidth: Dp): GridDimensions {
        // Guards the division and ceil below; LauncherUI never reaches here with zero cards, since
        // it returns early on an empty app list.
        if (cardCount == 0) return GridDimensions(1, 1)

        var bestDimensions = GridDimensions(1, cardCount)
        var bestScore = 0.dp

        // Try different column counts (from 1 to 10 for memory game)
        for (cols in 1..10) {
            // For example, 32 cards in 5 columns need ceil(6.4) = 7 rows.
            val rows = kotlin.math.ceil(cardCount.toDouble() / cols).toInt()

            // Calculate how much space each card would need
            val spacing = 8.dp
            val totalHorizontalSpacing = spacing * (cols - 1)
            val totalVerticalSpacing = spacing * (rows - 1)

            val availableWidthForCards = availableWidth - totalHorizontalSpacing
            val availableHeightForCards = availableHeight - totalVerticalSpacing

            val maxCardSize = minOf(
                availableWidthForCards / cols,
                availableHeightForCards / rows
            )

            // Only accept card sizes of at least 40dp
            if (maxCardSize > bestScore && maxCardSize >= 40.dp) {
                bestScore = maxCardSize
                bestDimensions = GridDimensions(cols, rows)
            }
        }

        return bestDimensions
    }

    private fun createGameCards(apps: List<AppInfo>): List<MemoryCard> {
        if (apps.isEmpty()) return emptyList()

        // Takes the first apps in list order, up to MAX_PAIRS; with 3 apps the deck has 6 cards,
        // and with 20 apps it has 32.
        val numPairs = minOf(apps.size, MAX_PAIRS)
        val selectedApps = mutableListOf<AppInfo>()

        for (i in 0 until numPairs) {
            // Since i stays below numPairs, which is at most apps.size, the modulo never wraps and
            // each selected app is distinct by position.
            selectedApps.add(apps[i % apps.size])
        }

        val cards = mutableListOf<MemoryCard>()

        // Create pairs for each selected app
        selectedApps.forEach { app ->
            cards.addAll(listOf(
                MemoryCard(app),
                MemoryCard(app)
            ))
        }

        // Shuffled only once per deal, so card positions stay fixed for the whole game.
        return cards.shuffled(Random)
    }

    /**
     * Immutable; each flip or match is recorded by copying the card into a new list so that
     * Compose sees a new state value.
     */
    data class MemoryCard(
        val app: AppInfo,
        val isFlipped: Boolean = false,
        val isMatched: Boolean = false
    )

    data class GridDimensions(
        val columns: Int,
        val rows: Int
    )

    /**
     * PLAYING accepts clicks and runs the timer; COMPLETE stops both and shows the confetti until
     * a reset.
     */
    enum class GameState {
        PLAYING,
        COMPLETE
    }

    /**
     * x and y are fractions of the canvas, speeds are in those fractions per second, rotation and
     * rotationSpeed are in degrees and degrees per second, and size is in pixels.
     */
    data class ConfettiParticle(
        val x: Float,
        val y: Float,
        val color: Color,
        val speedY: Float,
        val speedX: Float,
        val rotation: Float,
        val rotationSpeed: Float,
        val size: Float
    )
}
