/*
 * Draws one grid cell by reading its card from the shared list and passing two click handlers to
 * the launcher's MemoryCard composable. The flip handler turns a card face up only while the game
 * is PLAYING, the card is hidden and unmatched, and fewer than two cards are selected. It then
 * adds the index to the selection and counts a move on the second pick. The other handler launches
 * the card's app.
 */
package com.welrovan.zgeg.launchers

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

/**
 * Элемент карты памяти - отображает одну карту в сетке
 */
class MemoryCardItem(
    private val launcher: MemoryLauncher,
    private val cardSize: Dp,
    private val gridDimensions: MemoryLauncher.GridDimensions,
    private val cards: MutableState<List<MemoryLauncher.MemoryCard>>,
    private val gameState: MutableState<MemoryLauncher.GameState>,
    private val flippedCards: MutableState<List<Int>>,
    private val moves: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val card = cards.value[index]
        
        // Remember callback functions to avoid recreating them on every recomposition
        val onCardClick = remember(cards, index, launcher) {
            {
                if (gameState.value == MemoryLauncher.GameState.PLAYING && 
                    !cards.value[index].isFlipped && 
                    !cards.value[index].isMatched &&
                    flippedCards.value.size < 2) {
                    
                    if (cards.value[index].isMatched) {
                        launcher.appManager.launchApp(cards.value[index].app)
                    } else {
                        cards.value = cards.value.mapIndexed { i, card ->
                            if (i == index) card.copy(isFlipped = true) else card
                        }
                        
                        flippedCards.value = flippedCards.value + index
                        
                        // A move counts a pair of picks. Picking index 3 leaves [3] and adds no
                        // move. Picking 7 next leaves [3, 7] and adds one move.
                        if (flippedCards.value.size == 2) {
                            moves.value = moves.value + 1
                        }
                    }
                }
            }
        }
        
        // A tap on a matched card launches its app.
        val onMatchedClick: () -> Unit = remember(launcher, cards, index) {
            { 
                launcher.appManager.launchApp(cards.value[index].app) 
            }
        }
        
        launcher.MemoryCard(
            card = card,
            cardSize = cardSize,
            index = index,
            gridDimensions = gridDimensions,
            onClick = onCardClick,
            onMatchedClick = onMatchedClick
        )
    }
}
