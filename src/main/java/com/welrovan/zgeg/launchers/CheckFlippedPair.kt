/*
 * Compares the two face-up cards and marks both as matched when they carry the same app package,
 * or turns both face down when they don't, then clears the selection. A match raises the pair
 * count and ends the game once all pairs are found.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Проверка пары перевёрнутых карт - сравнивает две перевёрнутые карты и обрабатывает результат
 */
suspend fun checkFlippedPair(
    gameCards: List<MemoryLauncher.MemoryCard>,
    flippedCards: MutableState<List<Int>>,
    cards: MutableState<List<MemoryLauncher.MemoryCard>>,
    matchedPairs: MutableState<Int>,
    gameState: MutableState<MemoryLauncher.GameState>
) {
    if (flippedCards.value.size != 2) return
    
    val card1 = cards.value[flippedCards.value[0]]
    val card2 = cards.value[flippedCards.value[1]]
    
    // The one-second wait leaves both cards face up before either branch changes them.
    delay(1000)
    
    if (card1.app.packageName == card2.app.packageName) {
        cards.value = cards.value.mapIndexed { i, card ->
            if (i in flippedCards.value) card.copy(isMatched = true) else card
        }
        matchedPairs.value = matchedPairs.value + 1
        
        // Worked example: with 12 game cards, the sixth match sets the state to COMPLETE.
        if (matchedPairs.value == gameCards.size / 2) {
            gameState.value = MemoryLauncher.GameState.COMPLETE
        }
    } else {
        cards.value = cards.value.mapIndexed { i, card ->
            if (i in flippedCards.value) card.copy(isFlipped = false) else card
        }
    }
    
    flippedCards.value = emptyList()
}
