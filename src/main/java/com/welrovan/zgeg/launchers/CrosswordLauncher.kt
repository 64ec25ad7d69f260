/*
 * Shows the user's installed apps as words hidden in a letter grid and opens an app when the user
 * drags across exactly the cells where its name was placed. A first screen picks a letter range, a
 * colour theme and whether word starts are highlighted. The grid screen then filters app names by
 * that range and builds a crossword sized to the screen: the longest name goes in the centre,
 * further names are linked through shared letters or put in free slots, and every other cell gets
 * a random letter. A drag is turned into a straight row or column of cells, and a header shows the
 * selected letters. On release, the selection is compared with the recorded placements. The static
 * grid is rendered once to a bitmap for each grid, theme and size, and only the selection
 * highlight is drawn over it on each frame.
 */
package com.welrovan.zgeg.launchers

import android.graphics.Paint

import android.content.Context

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welrovan.zgeg.core.AppManager
import com.welrovan.zgeg.core.AppRepository
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.LauncherConfig

import java.util.Locale

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * initialize must run before LauncherUI is composed. appManager is lateinit and is read during
 * composition, so reading it before assignment throws UninitializedPropertyAccessException.
 */
class CrosswordLauncher : LauncherBase {

    /**
     * A getter, so each read builds a new LauncherConfig with the display name and a black
     * background.
     */
    override val config: LauncherConfig
        get() = LauncherConfig(
            name = "Crossword Launcher V2",
            backgroundColor = Color.Black
        )

    companion object {
        // Used both as the header's height and as the amount taken off the screen height when
        // sizing the crossword. Changing it keeps the two in step.
        const val HEADER_HEIGHT_DP = 60
        // Only sizes the fallback alphabet grid. For example, a 400 dp wide screen gives 400 / 24
        // = 16 columns.
        const val LETTER_RECT_SIZE_DP = 24
    }

    /**
     * Supplies the user app list, the initialized flag collected by LauncherUI, and app launching.
     */
    private lateinit var appManager: AppManager

    /**
     * Each call replaces the manager with a new one bound to the given activity.
     */
    override fun initialize(activity: ComponentActivity) {
        appManager = AppManager(activity)
    }

    @Composable
    override fun LauncherUI() {
        // Screen size in dp feeds the crossword sizing. It is a key of the crossword's remember,
        // so a configuration change such as rotation rebuilds the grid.
        val configuration = LocalConfiguration.current
        val context = LocalContext.current
        val screenWidthDp = configuration.screenWidthDp
        val screenHeightDp = configuration.screenHeightDp

        // Starts on letter selection. The Start button switches to the grid, and the system Back
        // action returns.
        var currentScreen by remember { mutableStateOf(Screen.LETTER_SELECTION) }
        // Defaults to the full alphabet and is replaced when Start is pressed. It lives here, so
        // it persists while the user moves between the two screens.
        var letterRange by remember { mutableStateOf('A'..'Z') }
        // The helper flag lives at this level, so toggling it on the first screen takes effect the
        // next time the grid is shown.
        var showFirstLetterHelper by remember { mutableStateOf(true) }
        var selectedThemeIndex by remember { mutableStateOf(0) }
        // Recomputed only when the index changes. getOrElse falls back to classicDark when the
        // index lies outside CrosswordThemes.all; for example, index 7 with five themes gives
        // classicDark.
        val currentTheme = remember(selectedThemeIndex) {
            CrosswordThemes.all.getOrElse(selectedThemeIndex) { CrosswordThemes.classicDark }
        }

        // The collected flag is read once per composition. It is used as a key below, so the app
        // lists are recomputed when it turns true.
        val isInitializedState = appManager.isInitialized.collectAsState()
        val isInitialized = isInitializedState.value

        // Restarts whenever the flag changes. Once the flag is true, the helper does nothing.
        LaunchedEffect(isInitialized) {
            initializeAppsIfNeeded(context, isInitializedState)
        }

        when (currentScreen) {
            Screen.LETTER_SELECTION -> {
                LetterSelectionScreen(
                    showHelper = showFirstLetterHelper,
                    onToggleHelper = { showFirstLetterHelper = !showFirstLetterHelper },
                    theme = currentTheme,
                    onThemeSelected = { selectedThemeIndex = it },
                    onRangeSelected = { start, end ->
                        letterRange = start..end
                        currentScreen = Screen.CROSSWORD_GRID
                    }
                )
            }

            Screen.CROSSWORD_GRID -> {
                // Cells of the current drag as (row, column) pairs. Each onSelectionChanged call
                // replaces the whole set. Both the header text and the highlight are derived from
                // it.
                var selectedCells by remember { mutableStateOf<Set<Pair<Int, Int>>>(emptySet()) }
                var isDragging by remember { mutableStateOf(false) }
                var dragStartCell by remember { mutableStateOf<Pair<Int, Int>?>(null) }
                // Touch state reported by the grid
                var touchPosition by remember { mutableStateOf<Offset?>(null) }
                var isTouching by remember { mutableStateOf(false) }
                // Second cell and direction of the current selection
                var selectionDirection by remember { mutableStateOf<SelectionDirection?>(null) }
                var secondCell by remember { mutableStateOf<Pair<Int, Int>?>(null) }

                // Back on the grid returns to letter selection. Leaving this branch drops
                // everything remembered inside it, so the selection and drag state start fresh on
                // the next visit.
                BackHandler {
                    currentScreen = Screen.LETTER_SELECTION
                }

                // Keeps names whose sanitized form starts with a letter in the range, then
                // sanitizes them and drops names shorter than two letters. For example, with A..M,
                // "Google Maps" becomes "GOOGLEMAPS", while "Zoom" is skipped. Duplicate words
                // stay in this list but are collapsed by distinct during generation.
                val appWords = remember(isInitialized, letterRange) {
                    if (isInitialized) {
                        appManager.getUserApps()
                            .filter { app -> sanitizeAppName(app.name).firstOrNull()?.let { it in letterRange } == true }
            .map { sanitizeAppName(it.name) }
            .filter { it.length >= 2 }
                    } else emptyList()
                }

                // Rebuilt when the word list or screen size changes. Filler letters are random, so
                // each rebuild shows different filler, and placements may also move if the grid
                // size changes.
                val crossword = remember(appWords, screenWidthDp, screenHeightDp) {
                    generateAdaptiveCrossword(screenWidthDp, screenHeightDp, appWords)
                }
                val letterGrid = crossword.grid
                val firstLetterCells = crossword.firstLetterCells
                // With the helper off, an empty set is passed so no cell gets the first-letter
                // colour. The crossword itself is the same either way.
                val effectiveFirstLetterCells = remember(showFirstLetterHelper, firstLetterCells) {
                    if (showFirstLetterHelper) firstLetterCells else emptySet()
                }
                // The recorded placements are the only cells that can launch an app. Filler
                // letters that happen to spell a name never match.
                val placedWords = crossword.placedWords

                // Map each sanitized name to the apps that carry it
                val wordToApps = remember(isInitialized, letterRange) {
                    if (isInitialized) {
                        appManager.getUserApps()
                            .filter { app -> sanitizeAppName(app.name).firstOrNull()?.let { it in letterRange } == true }
                            .groupBy { sanitizeAppName(it.name) }
                    } else emptyMap()
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(currentTheme.screenBackground),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fixed-height header above the grid. The grid takes the rest of the column
                    // through weight.
                    SelectedLettersDisplay(
                        selectedCells = selectedCells,
                        letterGrid = letterGrid,
                        theme = currentTheme,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(HEADER_HEIGHT_DP.dp)
                    )

                    // The grid reports touches through callbacks that write into the state
                    // declared above. The selection set it reports is fed back in for drawing, and
                    // the final set is checked against the placements.
                    LetterGrid(
                        letterGrid = letterGrid,
                        selectedCells = selectedCells,
                        isDragging = isDragging,
                        dragStartCell = dragStartCell,
                        selectionDirection = selectionDirection,
                        secondCell = secondCell,
                        firstLetterCells = effectiveFirstLetterCells,
                        theme = currentTheme,
                        onSelectionChanged = { selectedCells = it },
                        onDragStateChanged = { dragging, startCell ->
                            isDragging = dragging
                            dragStartCell = startCell
                        },
                        onTouchStateChanged = { touching, position ->
                            isTouching = touching
                            touchPosition = position
                        },
                        onDirectionStateChanged = { second, direction ->
                            secondCell = second
                            selectionDirection = direction
                        },
                        onSelectionFinalized = { finalSelection ->
                            val match = findPlacedWordMatch(finalSelection, placedWords)
                            if (match != null) {
                                // Only a selection that exactly covers a recorded placement gets
                                // here. match.word is already a sanitized name, so it is the same
                                // key that wordToApps was grouped by.
                                val app = wordToApps[match.word]?.firstOrNull()
                                if (app != null) {
                                    appManager.launchApp(app)
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)  // fill remaining height after SelectedLettersDisplay
                    )
                }
            }
        }
    }

    /**
     * Upper-cases the name and keeps only the letters A-Z.
     */
    private fun sanitizeAppName(name: String): String =
        name.uppercase(Locale.ROOT).filter { it in 'A'..'Z' }

    /**
     * Builds a crossword grid from the words, preferring placements that overlap
     * existing letters, and fills the remaining cells with random letters.
     */
    private fun generateCrosswordGrid(
        rows: Int,
        cols: Int,
        words: List<String>
    ): Array<Array<Char>> {
        val grid = Array(rows) { Array(cols) { ' ' } }
        if (rows == 0 || cols == 0) return grid

        val sorted = words
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .sortedByDescending { it.length }
            .take(100) // cap input size
        if (sorted.isEmpty()) return grid

        var placedWordCount = 0

        // Place first word in the center, horizontally if it fits
        val firstWord = sorted.first()
        if (firstWord.length <= cols) {
            val startRow = rows / 2
            val startCol = (cols - firstWord.length) / 2
            placeHorizontal(grid, startRow, startCol, firstWord)
            placedWordCount++
        } else if (firstWord.length <= rows) {
            val startRow = (rows - firstWord.length) / 2
            val startCol = cols / 2
            placeVertical(grid, startCol, startRow, firstWord)
            placedWordCount++
        }

        // Place remaining words, preferring an overlap with placed letters
        for (i in 1 until sorted.size) {
            val word = sorted[i]
            if (word.length <= cols || word.length <= rows) {
                val placed = tryPlaceWithOverlap(grid, rows, cols, word) ||
                    tryPlaceAnywhere(grid, rows, cols, word)
                if (placed) placedWordCount++
            }
        }

        // Fill empty cells with random letters for display
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                if (grid[row][col] == ' ') {
                    grid[row][col] = randomLetter()
                }
            }
        }

        return grid
    }

    /**
     * Slider positions 0 to 25 become letters by adding the position to 'A'. steps = 24 gives 26
     * stops, one for each letter.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun LetterSelectionScreen(
        showHelper: Boolean,
        onToggleHelper: () -> Unit,
        theme: CrosswordTheme,
        onThemeSelected: (Int) -> Unit,
        onRangeSelected: (Char, Char) -> Unit
    ) {
        // Remembered inside this screen, which leaves composition when the grid opens. On coming
        // back, the slider starts again at A..Z even though LauncherUI still holds the last chosen
        // range.
        var sliderPosition by remember { mutableStateOf(0f..25f) }
        // toInt truncates. Because the slider snaps to whole steps, a value such as 2.0..4.0 gives
        // 'C'..'E'.
        val startChar = ('A' + sliderPosition.start.toInt())
        val endChar = ('A' + sliderPosition.endInclusive.toInt())
        // Passed as a MutableState so the dropdown content can both read it and close the menu
        // after a pick.
        val themeMenuExpanded = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(theme.screenBackground)
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Select Letter Range",
                modifier = Modifier.padding(bottom = 8.dp),
                color = theme.textColor,
                style = MaterialTheme.typography.headlineSmall
            )

            Text(
                text = "$startChar - $endChar",
                modifier = Modifier.padding(bottom = 24.dp),
                color = theme.textColor,
                style = MaterialTheme.typography.titleLarge
            )

            RangeSlider(
                value = sliderPosition,
                onValueChange = { sliderPosition = it },
                modifier = Modifier.fillMaxWidth(0.8f),
                valueRange = 0f..25f,
                steps = 24
            )

            // Theme selector dropdown
            Spacer(Modifier.height(16.dp))
            // Tapping the anchor flips the expanded flag. Dismissal and item clicks set it to
            // false inside the content.
            ExposedDropdownMenuBox(
                expanded = themeMenuExpanded.value,
                onExpandedChange = { themeMenuExpanded.value = !themeMenuExpanded.value },
                modifier = Modifier.fillMaxWidth(0.8f)
            ) {
                // The content needs the ExposedDropdownMenuBoxScope receiver for menuAnchor and
                // ExposedDropdownMenu, which is why it is an extension called inside this box.
                LetterSelectionDropdownContent(theme, themeMenuExpanded, onThemeSelected)
            }

            Spacer(Modifier.height(16.dp))

            // Helper toggle button
            Button(
                onClick = onToggleHelper,
                modifier = Modifier.fillMaxWidth(0.8f)
            ) {
                // The label reflects the flag passed in, so it updates as soon as LauncherUI flips
                // the state.
                HelperButtonContent(showHelper)
            }

            // Sends the letters currently shown above the slider. LauncherUI stores them as a
            // range and switches to the grid.
            Button(
                onClick = { onRangeSelected(startChar, endChar) },
                modifier = Modifier.padding(top = 24.dp)
            ) {
                Text("Start")
            }
        }
    }

    /** Loads the installed apps until the repository reports them loaded; fills appWords/wordToApps. */
    private suspend fun initializeAppsIfNeeded(context: Context, isInitializedState: State<Boolean>) {
        // The repository is asked to load only while the flag is false. The flag itself comes from
        // AppManager, which this call does not set directly.
        if (!isInitializedState.value) {
            AppRepository.initialize(context)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ExposedDropdownMenuBoxScope.LetterSelectionDropdownContent(
        theme: CrosswordTheme,
        themeMenuExpanded: MutableState<Boolean>,
        onThemeSelected: (Int) -> Unit
    ) {
        // The read-only field shows the current theme name and serves as the menu anchor.
        // onValueChange ignores input, so only menu picks change the theme.
        OutlinedTextField(
            value = theme.name,
            onValueChange = {},
            readOnly = true,
            label = { Text("Theme") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = themeMenuExpanded.value) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        ExposedDropdownMenu(
            expanded = themeMenuExpanded.value,
            onDismissRequest = { themeMenuExpanded.value = false }
        ) {
            // Reports each theme's position in CrosswordThemes.all. LauncherUI stores that index,
            // so the list order decides which theme an index means.
            CrosswordThemes.all.forEachIndexed { index, item ->
                DropdownMenuItem(
                    text = { Text(item.name) },
                    onClick = {
                        onThemeSelected(index)
                        themeMenuExpanded.value = false
                    }
                )
            }
        }
    }

    @Composable
    private fun HelperButtonContent(showHelper: Boolean) {
        // Reflects the flag passed down from LauncherUI.
        Text(if (showHelper) "First letter helper: ON" else "First letter helper: OFF")
    }

    /**
     * totalWords counts the distinct, trimmed, non-empty words. placedWordsCount counts how many
     * of them fit. The adaptive generator compares these two numbers. firstLetterCells and
     * placedWords record the same start cells, and the set collapses starts shared by two words.
     */
    private data class CrosswordResult(
        val grid: Array<Array<Char>>,
        val firstLetterCells: Set<Pair<Int, Int>>,
        val placedWords: List<PlacedWord>,
        val placedWordsCount: Int,
        val totalWords: Int
    )

    /**
     * Generate crossword with grid dimensions that adapt to app count.
     * Tries increasing grid sizes until all (or most) words fit.
     * Never returns a grid smaller than needed for the longest word.
     */
    private fun generateAdaptiveCrossword(
        screenWidthDp: Int,
        screenHeightDp: Int,
        words: List<String>
    ): CrosswordResult {
        /**
         * Takes off the header height and keeps at least 100 dp. For example, an 800 dp tall
         * screen gives 740 and a 120 dp one gives 100.
         */
        val usableHeightDp = (screenHeightDp - HEADER_HEIGHT_DP).coerceAtLeast(100)
        /**
         * With no words, an alphabet grid of 24 dp cells is shown instead. It has no placements,
         * so no drag can launch anything.
         */
        if (words.isEmpty() || usableHeightDp <= 0 || screenWidthDp <= 0) {
            // Fallback: alphabet grid
            val rows = (usableHeightDp / LETTER_RECT_SIZE_DP).coerceAtLeast(1)
            val cols = (screenWidthDp / LETTER_RECT_SIZE_DP).coerceAtLeast(1)
            val grid = generateLetterGrid(rows, cols)
            return CrosswordResult(grid, emptySet(), emptyList(), 0, 0)
        }

        // Start with the largest word length as minimum dimension
        val longestWordLen = words.maxOf { it.length }
        /**
         * Total letters sets the first estimate of grid area, before accounting for letters shared
         * between words.
         */
        val totalLetters = words.sumOf { it.length }

        // Estimate needed cells: total letters × crossword factor (words share letters)
        var factor = 1.0f
        var bestResult: CrosswordResult? = null

        /**
         * Up to 16 attempts. The factor grows by 1.3 each time, reaching about 51 on the last.
         * With few words, the floor of the longest length squared dominates, so several early
         * attempts can produce the same size.
         */
        for (attempt in 0..15) {
            // For example, CALENDAR, MAPS and MAIL give 16 letters and a longest length of 8, so
            // the first attempt uses max(16, 64) = 64 cells.
            val estimatedCells = max((totalLetters * factor).toInt(), longestWordLen * longestWordLen)
            // Width over height of the usable area, so the column-to-row ratio follows the screen.
            // For example, 400 by 740 dp gives about 0.54.
            val aspectRatio = screenWidthDp.toFloat() / usableHeightDp
            // Continuing the example, sqrt(64 × 0.54) ≈ 5.9 rounds up to 6 and is then raised to
            // 8, so the longest word fits across.
            var cols = sqrt(estimatedCells * aspectRatio).let { kotlin.math.ceil(it).toInt() }.coerceAtLeast(longestWordLen)
            // Rows are the area divided by columns, rounded up. In the example, 64 / 8 = 8 rows.
            var rows = kotlin.math.ceil(estimatedCells.toFloat() / cols).toInt().coerceAtLeast(1)

            // Ensure each row and column can fit the longest word
            if (maxOf(rows, cols) < longestWordLen) {
                if (rows < cols) rows = longestWordLen else cols = longestWordLen
            }

            // Each attempt builds a fresh grid with new random filler, so results are not reused
            // between attempts.
            val result = generateCrosswordGridResult(rows, cols, words)
            // Keeps the attempt that placed the most words. On a tie, the earlier and smaller grid
            // is kept.
            if (bestResult == null || result.placedWordsCount > bestResult.placedWordsCount) {
                bestResult = result
            }
            // Returns the first grid that holds every distinct word, so grids grow only until
            // everything fits.
            if (result.placedWordsCount == result.totalWords) return result
            factor *= 1.3f
        }

        return bestResult ?: run {
            val rows = (usableHeightDp / LETTER_RECT_SIZE_DP).coerceAtLeast(1)
            val cols = (screenWidthDp / LETTER_RECT_SIZE_DP).coerceAtLeast(1)
            val grid = generateLetterGrid(rows, cols)
            CrosswordResult(grid, emptySet(), emptyList(), 0, 0)
        }
    }

    /**
     * Builds one grid of the given size. It places words and records each start cell and
     * placement, so touches can later be matched to words.
     */
    private fun generateCrosswordGridResult(rows: Int, cols: Int, words: List<String>): CrosswordResult {
        val grid = Array(rows) { Array(cols) { ' ' } }
        val firstLetterCells = mutableSetOf<Pair<Int, Int>>()
        val placedWordsList = mutableListOf<PlacedWord>()
        // A zero dimension reports every word as unplaced.
        if (rows == 0 || cols == 0) return CrosswordResult(grid, emptySet(), emptyList(), 0, words.size)

        // Longest words go first so they anchor the grid. distinct removes duplicate app names
        // before counting.
        val sorted = words
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .sortedByDescending { it.length }
        // Reports zero of zero, which the adaptive loop treats as complete.
        if (sorted.isEmpty()) return CrosswordResult(grid, emptySet(), emptyList(), 0, 0)

        var placedWordsCount = 0

        // The first word is centred horizontally when it fits the width, otherwise vertically. For
        // example, CALENDAR in an 8 by 8 grid starts at row 4, column 0.
        val first = sorted.first()
        if (first.length <= cols) {
            val r = rows / 2
            val c = (cols - first.length) / 2
            placeHorizontal(grid, r, c, first)
            // The start cell is what the first-letter helper colours and what findPlacedWordMatch
            // compares against.
            firstLetterCells.add(r to c) // track first cell
            placedWordsList.add(PlacedWord(first, r, c, SelectionDirection.HORIZONTAL, first.length))
            placedWordsCount++
        } else if (first.length <= rows) {
            val r = (rows - first.length) / 2
            val c = cols / 2
            placeVertical(grid, c, r, first)
            firstLetterCells.add(r to c) // track first cell
            placedWordsList.add(PlacedWord(first, r, c, SelectionDirection.VERTICAL, first.length))
            placedWordsCount++
        }

        // Each remaining word tries to cross an existing letter first and otherwise takes the
        // first free straight slot. A word longer than both sides is skipped, which leaves the
        // count short and makes the adaptive loop try a larger grid.
        for (i in 1 until sorted.size) {
            val word = sorted[i]
            if (word.length <= cols || word.length <= rows) {
                val placed = tryPlaceWithOverlapResult(grid, rows, cols, word, firstLetterCells, placedWordsList) ||
                    tryPlaceAnywhereResult(grid, rows, cols, word, firstLetterCells, placedWordsList)
                if (placed) placedWordsCount++
            }
        }

        // fill empty cells with random letters
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                // Runs after all placements, so filler never blocks a word. It can still happen to
                // spell extra words next to the real ones.
                if (grid[row][col] == ' ') grid[row][col] = randomLetter()
            }
        }

        // totalWords uses the deduplicated list, so it can be smaller than the number of app names
        // passed in.
        return CrosswordResult(grid, firstLetterCells, placedWordsList, placedWordsCount, sorted.size)
    }

    // Variant of tryPlaceWithOverlap that records first cells and placements
    private fun tryPlaceWithOverlapResult(
        grid: Array<Array<Char>>,
        rows: Int,
        cols: Int,
        word: String,
        firstLetters: MutableSet<Pair<Int, Int>>,
        placedList: MutableList<PlacedWord>
    ): Boolean {
        // Scans placed letters row by row, and the first usable anchor wins. Example: after
        // CALENDAR on row 4, MAIL fails horizontally at the 'A' in column 1 (C clashes with M),
        // then fits vertically in column 1, rows 3 to 6, with the 'A' shared.
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val cellChar = grid[row][col]
                // Only cells that already hold a letter can serve as anchors.
                if (cellChar == ' ') continue
                for (idx in word.indices) {
                    if (word[idx] != cellChar) continue
                    // Shifts the start so word[idx] lands on the anchor cell. The bounds test
                    // keeps the whole word inside the row.
                    val startCol = col - idx
                    if (startCol >= 0 && startCol + word.length <= cols &&
                        canPlaceHorizontal(grid, rows, cols, row, startCol, word)
                    ) {
                        placeHorizontal(grid, row, startCol, word)
                        firstLetters.add(row to startCol)
                        placedList.add(PlacedWord(word, row, startCol, SelectionDirection.HORIZONTAL, word.length))
                        return true
                    }
                    // Vertical is tried only after horizontal fails for this anchor and letter
                    // index.
                    val startRow = row - idx
                    if (startRow >= 0 && startRow + word.length <= rows &&
                        canPlaceVertical(grid, rows, cols, col, startRow, word)
                    ) {
                        placeVertical(grid, col, startRow, word)
                        firstLetters.add(startRow to col)
                        placedList.add(PlacedWord(word, startRow, col, SelectionDirection.VERTICAL, word.length))
                        return true
                    }
                }
            }
        }
        // No anchor fits, so the caller falls back to a free slot.
        return false
    }

    /**
     * Tries horizontal slots first, top row to bottom and left to right, then vertical slots
     * column by column. A slot may also pass over letters that already match the word.
     */
    private fun tryPlaceAnywhereResult(
        grid: Array<Array<Char>>,
        rows: Int,
        cols: Int,
        word: String,
        firstLetters: MutableSet<Pair<Int, Int>>,
        placedList: MutableList<PlacedWord>
    ): Boolean {
        if (word.length <= cols) {
            for (row in 0 until rows) {
                // The last valid start column is cols minus the word length, so the word ends on
                // the last column. For example, a word of 4 in 8 columns can start at columns 0 to
                // 4.
                for (startCol in 0..(cols - word.length)) {
                    if (canPlaceHorizontal(grid, rows, cols, row, startCol, word)) {
                        placeHorizontal(grid, row, startCol, word)
                        firstLetters.add(row to startCol)
                        placedList.add(PlacedWord(word, row, startCol, SelectionDirection.HORIZONTAL, word.length))
                        return true
                    }
                }
            }
        }
        // Vertical placement is tried only when no horizontal slot was free.
        if (word.length <= rows) {
            for (col in 0 until cols) {
                for (startRow in 0..(rows - word.length)) {
                    if (canPlaceVertical(grid, rows, cols, col, startRow, word)) {
                        placeVertical(grid, col, startRow, word)
                        firstLetters.add(startRow to col)
                        placedList.add(PlacedWord(word, startRow, col, SelectionDirection.VERTICAL, word.length))
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun randomLetter(): Char {
        val letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        // Draws uniformly from the 26 capital letters using the default Kotlin Random, so the
        // filler differs on every run.
        return letters[Random.nextInt(letters.length)]
    }

    private fun tryPlaceWithOverlap(
        grid: Array<Array<Char>>,
        rows: Int,
        cols: Int,
        word: String
    ): Boolean {
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val cellChar = grid[row][col]
                if (cellChar == ' ') continue
                for (idx in word.indices) {
                    if (word[idx] == cellChar) {
                        val startCol = col - idx
                        if (startCol >= 0 && startCol + word.length <= cols &&
                            canPlaceHorizontal(grid, rows, cols, row, startCol, word)
                        ) {
                            placeHorizontal(grid, row, startCol, word)
                            return true
                        }
                        val startRow = row - idx
                        if (startRow >= 0 && startRow + word.length <= rows &&
                            canPlaceVertical(grid, rows, cols, col, startRow, word)
                        ) {
                            placeVertical(grid, col, startRow, word)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    private fun tryPlaceAnywhere(
        grid: Array<Array<Char>>,
        rows: Int,
        cols: Int,
        word: String
    ): Boolean {
        if (word.length <= cols) {
            for (row in 0 until rows) {
                for (startCol in 0..(cols - word.length)) {
                    if (canPlaceHorizontal(grid, rows, cols, row, startCol, word)) {
                        placeHorizontal(grid, row, startCol, word)
                        return true
                    }
                }
            }
        }
        if (word.length <= rows) {
            for (col in 0 until cols) {
                for (startRow in 0..(rows - word.length)) {
                    if (canPlaceVertical(grid, rows, cols, col, startRow, word)) {
                        placeVertical(grid, col, startRow, word)
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun canPlaceHorizontal(
        grid: Array<Array<Char>>,
        rows: Int,
        cols: Int,
        row: Int,
        startCol: Int,
        word: String
    ): Boolean {
        // Only checks that each target cell is empty or already holds the same letter. It does not
        // look at neighbouring cells, so words may sit side by side. The caller must have checked
        // that the word fits within the bounds.
        for (idx in word.indices) {
            val cellChar = grid[row][startCol + idx]
            if (cellChar != ' ' && cellChar != word[idx]) return false
        }
        return true
    }

    private fun canPlaceVertical(
        grid: Array<Array<Char>>,
        rows: Int,
        cols: Int,
        col: Int,
        startRow: Int,
        word: String
    ): Boolean {
        // Same rule as the horizontal check, but walking down one column from startRow.
        for (idx in word.indices) {
            val cellChar = grid[startRow + idx][col]
            if (cellChar != ' ' && cellChar != word[idx]) return false
        }
        return true
    }

    /**
     * Overwrites cells without checking them; the caller must have validated the slot first.
     */
    private fun placeHorizontal(grid: Array<Array<Char>>, row: Int, startCol: Int, word: String) {
        for (idx in word.indices) {
            grid[row][startCol + idx] = word[idx]
        }
    }

    /**
     * Takes the column before the start row, the reverse of placeHorizontal's argument order.
     */
    private fun placeVertical(grid: Array<Array<Char>>, col: Int, startRow: Int, word: String) {
        for (idx in word.indices) {
            grid[startRow + idx][col] = word[idx]
        }
    }

    @Composable
    private fun SelectedLettersDisplay(
        selectedCells: Set<Pair<Int, Int>>,
        letterGrid: Array<Array<Char>>,
        theme: CrosswordTheme,
        modifier: Modifier = Modifier
    ) {
        // Sorting by row and then column makes the letters read left to right or top to bottom
        // whatever way the finger moved. For example, dragging from (2,5) back to (2,2) still
        // shows columns 2 to 5 in order. Cells outside the grid are dropped.
        val selectedLetters = selectedCells
            .sortedWith(compareBy({ it.first }, { it.second }))
            .mapNotNull { (r, c) -> letterGrid.getOrNull(r)?.getOrNull(c) }
            .joinToString("")

        // Size comes from the caller's modifier
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            // The placeholder shows only while the selection is empty. After the first touch, the
            // selection always holds at least the start cell.
            Text(
                text = if (selectedLetters.isNotEmpty()) selectedLetters else "Drag to select letters",
                color = theme.textColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * Cache the rendered grid as an ImageBitmap so the grid is only redrawn
     * when the grid, theme or size changes, not on every selection recomposition.
     */
    @Composable
    private fun LetterGrid(
        letterGrid: Array<Array<Char>>,
        selectedCells: Set<Pair<Int, Int>>,
        isDragging: Boolean,
        dragStartCell: Pair<Int, Int>?,
        selectionDirection: SelectionDirection?,
        secondCell: Pair<Int, Int>?,
        firstLetterCells: Set<Pair<Int, Int>>,
        theme: CrosswordTheme,
        onSelectionChanged: (Set<Pair<Int, Int>>) -> Unit,
        onDragStateChanged: (Boolean, Pair<Int, Int>?) -> Unit,
        onTouchStateChanged: (Boolean, Offset) -> Unit,
        onDirectionStateChanged: (Pair<Int, Int>?, SelectionDirection?) -> Unit,
        onSelectionFinalized: (Set<Pair<Int, Int>>) -> Unit,
        modifier: Modifier = Modifier
    ) {
        // Only needed by the direct-draw path used before the cached bitmap exists.
        val textMeasurer = rememberTextMeasurer()
        val density = LocalDensity.current
        // The measured canvas size in pixels. Changing it restarts the bitmap render.
        var canvasSize by remember { mutableStateOf(IntSize.Zero) }
        // A new grid, helper set or theme resets the image to null, so the direct-draw path shows
        // the new content until its bitmap is ready.
        var cachedImage by remember(letterGrid, firstLetterCells, theme) { mutableStateOf<ImageBitmap?>(null) }

        // Pre-render the static grid (without selection highlight) to a cached bitmap.
        // Re-renders when grid, theme or size changes.
        LaunchedEffect(letterGrid, firstLetterCells, theme, canvasSize) {
            // Waits for the first measurement, because a bitmap needs a real pixel size.
            if (canvasSize.width > 0 && canvasSize.height > 0) {
                // The border width is converted here because renderGridToBitmap works only in
                // pixels.
                val borderWidthPx = with(density) { 1.dp.toPx() }
                cachedImage = renderGridToBitmap(
                    letterGrid,
                    firstLetterCells,
                    theme,
                    canvasSize.width,
                    canvasSize.height,
                    borderWidthPx
                ).asImageBitmap()
            }
        }

        // Canvas draws either the cached bitmap plus the highlight, or the full grid directly.
        // Pointer input turns each gesture into selection callbacks.
        androidx.compose.foundation.Canvas(
            modifier = modifier
                .onSizeChanged { newSize ->
                    if (canvasSize != newSize) {
                        // Compared before assigning so an unchanged size does not restart the
                        // render effect.
                        canvasSize = newSize
                    }
                }
                .pointerInput(letterGrid) {
                    // Handles one gesture per pass. The input is keyed on the grid, so a new
                    // crossword restarts the handler with the new dimensions.
                    awaitEachGesture {
                        val rows = letterGrid.size
                        val cols = letterGrid.firstOrNull()?.size ?: 0
                        // The first touch is awaited before the empty-grid check, so on an empty
                        // grid the gesture is taken and ignored.
                        val down = awaitFirstDown()
                        if (rows == 0 || cols == 0) return@awaitEachGesture
                        // size is the input area in pixels. For example, 800 px of height over 10
                        // rows gives 80 px cells.
                        val cellWidth = size.width.toFloat() / cols
                        val cellHeight = size.height.toFloat() / rows
                        // Cells come from dividing the position by the cell size, clamped into the
                        // grid. For example, y = 250 with 80 px rows gives row 3.
                        val startCell = (down.position.y / cellHeight).toInt().coerceIn(0, rows - 1) to
                            (down.position.x / cellWidth).toInt().coerceIn(0, cols - 1)
                        var direction: SelectionDirection? = null
                        // The start cell alone is the selection until a direction is fixed.
                        var selection: Set<Pair<Int, Int>> = setOf(startCell)
                        // Starts are reported in this order: touch, then drag, then the one-cell
                        // selection.
                        onTouchStateChanged(true, down.position)
                        onDragStateChanged(true, startCell)
                        onSelectionChanged(selection)
                        while (true) {
                            // Only the first pointer is followed. If it disappears from an event,
                            // the loop ends without a touch-up callback but the selection is still
                            // finalized.
                            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                            if (!change.pressed) {
                                onTouchStateChanged(false, change.position)
                                break
                            }
                            // Consuming the move keeps other handlers from acting on the same
                            // drag.
                            change.consume()
                            onTouchStateChanged(true, change.position)
                            val cell = (change.position.y / cellHeight).toInt().coerceIn(0, rows - 1) to
                                (change.position.x / cellWidth).toInt().coerceIn(0, cols - 1)
                            // The first cell that differs from the start fixes the direction
                            if (direction == null && cell != startCell) {
                                // The first cell different from the start fixes the direction for
                                // the rest of the gesture, so the selection cannot later bend into
                                // the other axis.
                                direction = determineDirection(startCell, cell)
                                onDirectionStateChanged(cell, direction)
                            }
                            // Until the finger leaves the start cell, nothing is projected and the
                            // selection stays that single cell.
                            val activeDirection = direction ?: continue
                            // Only the finger's coordinate along the chosen axis is used, so a
                            // wobbly drag still selects a straight line.
                            val endCell = projectToDirection(
                                change.position,
                                startCell,
                                activeDirection,
                                cellWidth,
                                cellHeight,
                                rows,
                                cols
                            )
                            // The set is rebuilt from the start on every move, so moving back
                            // toward the start shrinks it.
                            selection = buildDirectionalSelection(startCell, endCell, activeDirection)
                            onSelectionChanged(selection)
                        }
                        // Drag and direction state are cleared before the final set is handed on.
                        // The selection itself stays visible after release.
                        onDragStateChanged(false, null)
                        onDirectionStateChanged(null, null)
                        onSelectionFinalized(selection)
                    }
                }
        ) {
            val img = cachedImage
            if (img != null && img.width > 0 && img.height > 0) {
                // Drawn at the origin at the bitmap's own pixel size, which matches the canvas
                // once the render for the current size has finished.
                drawImage(img)

                // Draw selection highlight only
                val rows = letterGrid.size
                if (rows <= 0) return@Canvas
                val cols = letterGrid[0].size
                if (cols <= 0) return@Canvas
                val cellWidth = size.width / cols
                val cellHeight = size.height / rows
                // A 25 percent fill plus a solid outline lets the cached letter show through the
                // highlight.
                val selectionFill = theme.selectedCellColor.copy(alpha = 0.25f)
                val strokeWidthPx = 2.dp.toPx()
                for ((row, col) in selectedCells) {
                    // Skips cells outside the current grid, for example a selection left over from
                    // a grid of a different size.
                    if (row !in 0 until rows || col !in 0 until cols) continue
                    val x = col * cellWidth
                    val y = row * cellHeight
                    drawRect(
                        color = selectionFill,
                        topLeft = Offset(x, y),
                        size = Size(cellWidth, cellHeight)
                    )
                    drawRect(
                        color = theme.selectedCellColor,
                        topLeft = Offset(x, y),
                        size = Size(cellWidth, cellHeight),
                        style = Stroke(width = strokeWidthPx)
                    )
                }

            } else {
                // Fallback: direct draw when cache isn't ready yet
                drawLetterGrid(
                    this,
                    letterGrid,
                    selectedCells,
                    firstLetterCells,
                    textMeasurer,
                    theme
                )
            }
        }
    }

    /**
     * Check if the selected cells form a perfect horizontal or vertical word.
     * Returns the matched PlacedWord or null (rejects free-form, partial, or "wrong" direction).
     * Apps only launch if the selection is exactly one complete word.
     */
    private fun findPlacedWordMatch(
        selected: Set<Pair<Int, Int>>,
        placedWords: List<PlacedWord>
    ): PlacedWord? {
        // Nothing selected means nothing to launch.
        if (selected.isEmpty()) return null
        // The distinct rows and columns decide the case: one row means a horizontal candidate, one
        // column a vertical one.
        val rows = selected.map { it.first }.toSet()
        val cols = selected.map { it.second }.toSet()

        // A single cell also lands here and returns the row check's result, which is null because
        // every placed word has at least two letters.
        if (rows.size == 1) {
            // All cells in the same row → horizontal check
            val row = rows.first()
            val minCol = cols.minOrNull() ?: return null
            val maxCol = cols.maxOrNull() ?: return null
            // Must be a contiguous run: every column from minCol..maxCol is selected
            if ((minCol..maxCol).all { col -> (row to col) in selected }) {
                val length = maxCol - minCol + 1
                // Needs the same start cell and the same length. For example, CALENDAR at (4,0)
                // matches a drag over columns 0 to 7 in either direction, but not 0 to 6 or 0 to
                // 8.
                return placedWords.firstOrNull { pw ->
                    pw.direction == SelectionDirection.HORIZONTAL &&
                            pw.row == row && pw.col == minCol && pw.length == length
                }
            }
        }

        // Reached only when the selection spans several rows, since a single row returned above.
        if (cols.size == 1) {
            // All cells in the same column → vertical check
            val col = cols.first()
            val minRow = rows.minOrNull() ?: return null
            val maxRow = rows.maxOrNull() ?: return null
            // Must be a contiguous run: every row from minRow..maxRow is selected
            if ((minRow..maxRow).all { row -> (row to col) in selected }) {
                val length = maxRow - minRow + 1
                // Mirrors the horizontal match: same column, start row and length, so part of a
                // word or a run past its end does not match.
                return placedWords.firstOrNull { pw ->
                    pw.direction == SelectionDirection.VERTICAL &&
                            pw.col == col && pw.row == minRow && pw.length == length
                }
            }
        }

        // Selections spanning several rows and several columns never match.
        return null
    }

    /**
     * The two screens LauncherUI switches between.
     */
    private enum class Screen {
        LETTER_SELECTION,
        CROSSWORD_GRID
    }

    /**
     * Shared by placements and drag handling. A placement and a drag are compared on this value.
     */
    internal enum class SelectionDirection { HORIZONTAL, VERTICAL }

    /**
     * Determine if two cells form a horizontal or vertical selection.
     */
    internal fun determineDirection(first: Pair<Int, Int>, second: Pair<Int, Int>): SelectionDirection {
        val (r1, c1) = first
        val (r2, c2) = second
        val dr = abs(r2 - r1)
        val dc = abs(c2 - c1)
        // Ties go to vertical. For example, start (3,2) and cell (4,3) give 1 and 1, so VERTICAL.
        return if (dc > dr) SelectionDirection.HORIZONTAL else SelectionDirection.VERTICAL
    }

    /**
     * Find the row/col reached by the finger.
     * Projects touch onto the direction axis from startCell.
     */


    private fun projectToDirection(
        fingerPosition: Offset,
        startCell: Pair<Int, Int>,
        direction: SelectionDirection,
        cellWidth: Float,
        cellHeight: Float,
        rows: Int,
        cols: Int
    ): Pair<Int, Int> {
        // Only the axis of motion is read from the finger. The other coordinate comes from the
        // start cell.
        val (startRow, startCol) = startCell
        return when (direction) {
            SelectionDirection.HORIZONTAL -> {
                // For example, x = 130 with 40 px columns gives column 3, clamped to the last
                // column when the finger leaves the grid.
                val col = (fingerPosition.x / cellWidth).toInt().coerceIn(0, cols - 1)
                startRow to col
            }
            SelectionDirection.VERTICAL -> {
                // Same rule vertically: the finger's y decides the row and the start column is
                // kept.
                val row = (fingerPosition.y / cellHeight).toInt().coerceIn(0, rows - 1)
                row to startCol
            }
        }
    }

    internal fun buildDirectionalSelection(
        start: Pair<Int, Int>,
        end: Pair<Int, Int>,
        direction: SelectionDirection
    ): Set<Pair<Int, Int>> {
        // Includes both ends, whatever their order. For example, a horizontal drag from (2,5) to
        // (2,2) gives columns 2 to 5 on row 2.
        val cells = mutableSetOf<Pair<Int, Int>>()
        val (startRow, startCol) = start
        val (endRow, endCol) = end
        when (direction) {
            SelectionDirection.HORIZONTAL -> {
                // fix the row, vary columns
                val row = startRow
                val minCol = min(startCol, endCol)
                val maxCol = max(startCol, endCol)
                for (col in minCol..maxCol) cells.add(row to col)
            }
            SelectionDirection.VERTICAL -> {
                // fix the column, vary rows
                val col = startCol
                val minRow = min(startRow, endRow)
                val maxRow = max(startRow, endRow)
                for (row in minRow..maxRow) cells.add(row to col)
            }
        }
        return cells
    }

    private fun buildSelectionPath(
        start: Pair<Int, Int>,
        end: Pair<Int, Int>,
        rows: Int,
        cols: Int
    ): Set<Pair<Int, Int>> {
        val cells = mutableSetOf<Pair<Int, Int>>()
        val (startRow, startCol) = start
        val (endRow, endCol) = end

        val minRow = minOf(startRow, endRow)
        val maxRow = maxOf(startRow, endRow)
        val minCol = minOf(startCol, endCol)
        val maxCol = maxOf(startCol, endCol)

        for (row in minRow..maxRow) {
            for (col in minCol..maxCol) {
                if (row in 0 until rows && col in 0 until cols) {
                    cells.add(row to col)
                }
            }
        }
        return cells
    }

    private fun drawLetterGrid(
        drawScope: DrawScope,
        letterGrid: Array<Array<Char>>,
        selectedCells: Set<Pair<Int, Int>>,
        firstLetterCells: Set<Pair<Int, Int>>,
        textMeasurer: TextMeasurer,
        theme: CrosswordTheme
    ) {
        val rows = letterGrid.size
        val cols = letterGrid[0].size
        // Cell sizes are float divisions of the draw area, so cells fill it exactly, with no
        // leftover strip.
        val cellWidth = drawScope.size.width / cols
        val cellHeight = drawScope.size.height / rows
        // Letter size is 80% of the smaller cell side
        val fontSize = with(drawScope) { (min(cellWidth, cellHeight) * 0.8f).toSp() }
        // The glow effect is chosen by comparing the theme's name with "Neon".
        val isNeon = theme.name == "Neon"

        for (row in 0 until rows) {
            for (col in 0 until letterGrid[row].size) {
                val letter = letterGrid[row][col]
                val isSelected = (row to col) in selectedCells

                val x = col * cellWidth
                val y = row * cellHeight

                // Alternate cells form a checkerboard on odd row plus column sums, for example
                // (0,1) and (1,0). Themes without altCellColor stay plain.
                val isAltCell = theme.altCellColor != null && (row + col) % 2 == 1
                val bgColor = when {
                    // In this path a selected cell is filled with the solid selection colour,
                    // which takes priority over the checkerboard.
                    isSelected -> theme.selectedCellColor
                    isAltCell -> theme.altCellColor!!
                    else -> theme.cellColor
                }

                drawScope.drawRect(
                    color = bgColor,
                    topLeft = Offset(x, y),
                    size = Size(cellWidth, cellHeight)
                )

                drawScope.drawRect(
                    color = theme.borderColor,
                    topLeft = Offset(x, y),
                    size = Size(cellWidth, cellHeight),
                    style = Stroke(width = with(drawScope) { 1.dp.toPx() })
                )

                val textStyle = TextStyle(
                    fontSize = fontSize,
                    fontWeight = FontWeight.Bold,
                    fontFamily = theme.fontFamily
                )

                // Measure text for centering
                val textLayoutResult = textMeasurer.measure(letter.toString(), textStyle)

                // highlight first-letter cells
                val isFirstLetterCell = (row to col) in firstLetterCells
                val effCellTextColor = if (isAltCell && theme.altTextColor != null) theme.altTextColor else theme.textColor
                // The first-letter colour wins over both normal and alternate text colours.
                val cellTextColor = if (isFirstLetterCell) theme.firstLetterColor else effCellTextColor

                // Neon: glowing highlight behind letter
                if (isNeon) {
                    val glowCenterX = x + cellWidth / 2f
                    val glowCenterY = y + cellHeight / 2f
                    // A radius of 55 percent of the smaller side, a little over half the cell, so
                    // the fade reaches the cell edges.
                    val glowRadius = minOf(cellWidth, cellHeight) * 0.55f
                    drawScope.drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                cellTextColor.copy(alpha = 0.6f),
                                Color.Transparent
                            ),
                            center = Offset(glowCenterX, glowCenterY),
                            radius = glowRadius
                        ),
                        radius = glowRadius,
                        center = Offset(glowCenterX, glowCenterY)
                    )
                }

                // Centres the text box in the cell using the measured layout size.
                drawScope.drawText(
                    textMeasurer = textMeasurer,
                    text = letter.toString(),
                    topLeft = Offset(x + (cellWidth - textLayoutResult.size.width) / 2f,
                        y + (cellHeight - textLayoutResult.size.height) / 2f),
                    style = textStyle.copy(color = cellTextColor)
                )
            }
        }
    }

    /**
     * Render the letter grid to an android.graphics.Bitmap at the actual screen pixel
     * dimensions. Each cell gets its color, border, and letter drawn at native resolution —
     * crisp on any display density.
     */
    internal fun renderGridToBitmap(
        letterGrid: Array<Array<Char>>,
        firstLetterCells: Set<Pair<Int, Int>>,
        theme: CrosswordTheme,
        widthPx: Int,
        heightPx: Int,
        borderWidthPx: Float
    ): android.graphics.Bitmap {
        // Coerced to at least one pixel so a zero size cannot reach Bitmap.createBitmap.
        val w = widthPx.coerceAtLeast(1)
        val h = heightPx.coerceAtLeast(1)
        // ARGB_8888 keeps the alpha channel that the glow's transparent edge needs.
        val bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)

        val rows = letterGrid.size
        // Empty grids give a blank bitmap of the requested size.
        if (rows == 0) return bitmap
        val cols = letterGrid[0].size
        if (cols == 0) return bitmap
        val cellWidth = w.toFloat() / cols
        val cellHeight = h.toFloat() / rows
        // Font size in pixels, the same 80 percent of the smaller cell side as the direct-draw
        // path.
        val fontSize = minOf(cellWidth, cellHeight) * 0.8f
        val isNeon = theme.name == "Neon"

        // Paints are made once and only their colour or shader changes from cell to cell.
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidthPx
            color = theme.borderColor.toArgb()
        }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

        // Map FontFamily to android.graphics.Typeface
        textPaint.typeface = when (theme.fontFamily) {
            // Compose font families become platform typefaces. Cursive is given the sans-serif
            // typeface, and any family not listed gets the default typeface.
            FontFamily.SansSerif -> android.graphics.Typeface.SANS_SERIF
            FontFamily.Serif -> android.graphics.Typeface.SERIF
            FontFamily.Monospace -> android.graphics.Typeface.MONOSPACE
            FontFamily.Cursive -> android.graphics.Typeface.SANS_SERIF
            else -> android.graphics.Typeface.DEFAULT
        }
        textPaint.textSize = fontSize

        val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val letter = letterGrid[row][col]
                val x = col * cellWidth
                val y = row * cellHeight

                // The same checkerboard rule as direct drawing, but no selection colour. The
                // bitmap holds only the static grid, and the selection is drawn over it.
                val isAltCell = theme.altCellColor != null && (row + col) % 2 == 1
                val bgColor = when {
                    isAltCell -> theme.altCellColor!!
                    else -> theme.cellColor
                }

                // Background
                bgPaint.color = bgColor.toArgb()
                canvas.drawRect(x, y, x + cellWidth, y + cellHeight, bgPaint)

                // Border
                canvas.drawRect(x, y, x + cellWidth, y + cellHeight, borderPaint)

                // first letter color
                val isFirstLetterCell = (row to col) in firstLetterCells
                val effCellTextColor = if (isAltCell && theme.altTextColor != null) theme.altTextColor else theme.textColor
                val cellTextColor = if (isFirstLetterCell) theme.firstLetterColor else effCellTextColor

                // Neon glow
                if (isNeon) {
                    val glowCenterX = x + cellWidth / 2f
                    val glowCenterY = y + cellHeight / 2f
                    val glowRadius = minOf(cellWidth, cellHeight) * 0.55f
                    // A gradient from the text colour at 60 percent alpha to the same colour fully
                    // transparent, so only the alpha changes across the glow.
                    val glowColor = applyAlpha(cellTextColor.toArgb(), 0.6f)
                    val colors = intArrayOf(glowColor, applyAlpha(cellTextColor.toArgb(), 0.0f))
                    val stops = floatArrayOf(0f, 1f)
                    glowPaint.shader = android.graphics.RadialGradient(
                        glowCenterX,
                        glowCenterY,
                        glowRadius,
                        colors,
                        stops,
                        android.graphics.Shader.TileMode.CLAMP
                    )
                    canvas.drawCircle(glowCenterX, glowCenterY, glowRadius, glowPaint)
                    // The shader is cleared so the paint holds no gradient between cells.
                    glowPaint.shader = null
                }

                // Letter text — centered
                textPaint.color = cellTextColor.toArgb()
                val text = letter.toString()
                val textWidth = textPaint.measureText(text)
                val fm = textPaint.fontMetrics
                val textHeight = fm.descent - fm.ascent
                // drawText takes a baseline, and ascent is negative. For example, with ascent −60
                // and descent 15 in an 80 px cell, the baseline is y + 2.5 + 60 = y + 62.5.
                canvas.drawText(
                    text,
                    x + (cellWidth - textWidth) / 2f,
                    y + (cellHeight - textHeight) / 2f - fm.ascent,
                    textPaint
                )
            }
        }

        return bitmap
    }

    /** Apply alpha to an int ARGB color value. */
    private fun applyAlpha(argb: Int, alpha: Float): Int {
        // Replaces the alpha byte and keeps the RGB bits. For example, 0.6 gives 153, so the
        // result is 153 in the top byte with the original colour below.
        val a = (255 * alpha).toInt().coerceIn(0, 255)
        return (a shl 24) or (argb and 0x00FFFFFF)
    }

    private fun generateLetterGrid(rows: Int, cols: Int): Array<Array<Char>> {
        val grid = Array(rows) { Array(cols) { ' ' } }
        val letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        var letterIndex = 0

        for (row in 0 until rows) {
            for (col in 0 until cols) {
                // Letters run A to Z row by row and wrap around. For example, with 15 columns, row
                // 1 starts at 'P'.
                grid[row][col] = letters[letterIndex % letters.length]
                letterIndex++
            }
        }

        return grid
    }

    /**
     * Theme definition for the crossword launcher.
     */
    internal data class CrosswordTheme(
        val name: String,
        val screenBackground: Color,
        val cellColor: Color,
        val altCellColor: Color? = null,
        val selectedCellColor: Color,
        val borderColor: Color,
        val textColor: Color,
        val altTextColor: Color? = null,
        val firstLetterColor: Color,
        val fontFamily: FontFamily
    )

    internal object CrosswordThemes {
        /**
         * The default theme and the fallback for an index outside the list.
         */
        val classicDark = CrosswordTheme(
            name = "Classic Dark",
            screenBackground = Color(0xFF000000),
            cellColor = Color(0xFF2D2D2D),
            altCellColor = null,
            selectedCellColor = Color(0xFF6200EE),
            borderColor = Color(0xFF777777),
            textColor = Color.White,
            altTextColor = null,
            firstLetterColor = Color(0xFFFF1744),
            fontFamily = FontFamily.SansSerif
        )

        /**
         * Setting both alternate colours gives a checkerboard in which the letters switch colour
         * to stay readable.
         */
        val chess = CrosswordTheme(
            name = "Chess Board",
            screenBackground = Color(0xFF000000),
            cellColor = Color(0xFF000000),
            altCellColor = Color(0xFFFFFFFF),
            selectedCellColor = Color(0xFFE0B000),
            borderColor = Color(0xFF777777),
            textColor = Color.White,
            altTextColor = Color.Black,
            firstLetterColor = Color(0xFFB00020),
            fontFamily = FontFamily.Serif
        )

        /**
         * The name "Neon" is what turns on the glow in both draw paths.
         */
        val neon = CrosswordTheme(
            name = "Neon",
            screenBackground = Color(0xFF0A0A0F),
            cellColor = Color(0xFF12121C),
            altCellColor = null,
            selectedCellColor = Color(0xFFFF00FF),
            borderColor = Color(0xFF3D3D60),
            textColor = Color(0xFF39FF14),
            altTextColor = null,
            firstLetterColor = Color(0xFF00E5FF),
            fontFamily = FontFamily.Monospace
        )

        val solarized = CrosswordTheme(
            name = "Solarized",
            screenBackground = Color(0xFF002B36),
            cellColor = Color(0xFF073642),
            altCellColor = Color(0xFFEEE8D5),
            selectedCellColor = Color(0xFF268BD2),
            borderColor = Color(0xFF586E75),
            textColor = Color(0xFFEEE8D5),
            altTextColor = Color(0xFF657B83),
            firstLetterColor = Color(0xFFDC322F),
            fontFamily = FontFamily.Serif
        )

        val ocean = CrosswordTheme(
            name = "Ocean",
            screenBackground = Color(0xFF001F3F),
            cellColor = Color(0xFF003366),
            altCellColor = Color(0xFF004C99),
            selectedCellColor = Color(0xFF00BCD4),
            borderColor = Color(0xFF80DEEA),
            textColor = Color(0xFFE0F7FA),
            altTextColor = Color(0xFFE0F7FA),
            firstLetterColor = Color(0xFFFFC107),
            fontFamily = FontFamily.Cursive
        )

        /**
         * The order sets the indices stored by LauncherUI. Index 0, classicDark, is the theme
         * shown at start.
         */
        val all = listOf(classicDark, chess, neon, solarized, ocean)
    }

    /**
     * Record of where a word was placed in the crossword grid.
     */
    internal data class PlacedWord(
        val word: String,
        val row: Int,
        val col: Int,
        val direction: SelectionDirection,
        val length: Int
    )
}
