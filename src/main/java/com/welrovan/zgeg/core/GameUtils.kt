/*
 * Holds three small touch games and the ball physics they share. MemoryGame keeps a random
 * sequence of apps that grows over time and checks the player's picks against it in order.
 * startNewRound adds one step and clears the player's picks, but the caller must set isPlayerTurn
 * to true before any pick is accepted. GestureGame keeps a random target app in Compose state,
 * reports it on any tap and then picks a new one. PhysicsPlayground adds a Ball on each tap,
 * pushes balls near the center on drag, and moves, prunes and draws them every time the Canvas
 * draws.
 */
package com.welrovan.zgeg.core

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random

object GameUtils {
    
    // Jeu de Mémoire
    class MemoryGame(
        private val apps: List<AppInfo>
    ) {
        /**
         * Nothing in the class sets this to true, so addPlayerChoice returns NOT_PLAYER_TURN until
         * the caller sets it.
         */
        var isPlayerTurn = false
        private val sequence = mutableListOf<AppInfo>()
        private var playerSequence = mutableListOf<AppInfo>()
        var currentLevel = 1
        
        /**
         * The sequence is never cleared and may repeat apps. If apps is empty, nothing changes,
         * not even the player's picks or the turn flag.
         */
        fun startNewRound() {
            if (apps.isNotEmpty()) {
                // Ajouter une nouvelle app à la séquence
                sequence.add(apps[Random.nextInt(apps.size)])
                playerSequence.clear()
                isPlayerTurn = false
            }
        }
        
        /**
         * For example, with sequence [A, B], picking A gives index 0, which matches, and size 1 is
         * not 2, so CONTINUE. Picking B next gives LEVEL_COMPLETE and raises currentLevel. The
         * picks stay until the next startNewRound, so one more pick would give GAME_OVER.
         */
        fun addPlayerChoice(app: AppInfo): GameResult {
            if (!isPlayerTurn) return GameResult.NOT_PLAYER_TURN
            
            playerSequence.add(app)
            val currentIndex = playerSequence.size - 1
            
            return when {
                // This catches picks past the end, such as extra taps after a level is complete,
                // or any pick while the sequence is empty.
                currentIndex >= sequence.size -> GameResult.GAME_OVER
                sequence[currentIndex] != app -> GameResult.GAME_OVER
                playerSequence.size == sequence.size -> {
                    currentLevel++
                    GameResult.LEVEL_COMPLETE
                }
                else -> GameResult.CONTINUE
            }
        }
        
        /**
         * Returns a copy, so callers cannot change the stored sequence.
         */
        fun getSequence(): List<AppInfo> = sequence.toList()
        
        /**
         * This is the count of picks so far, which is also the index of the next app the player
         * must pick.
         */
        fun getCurrentSequenceIndex(): Int = playerSequence.size
    }
    
    enum class GameResult {
        CONTINUE, LEVEL_COMPLETE, GAME_OVER, NOT_PLAYER_TURN
    }
    
    // Jeu de Reconnaissance de Gestes
    @Composable
    fun GestureGame(
        apps: List<AppInfo>,
        onAppSelected: (AppInfo) -> Unit,
        modifier: Modifier = Modifier
    ) {
        var targetApp by remember { mutableStateOf<AppInfo?>(null) }
        var score by remember { mutableStateOf(0) }
        var gameTime by remember { mutableStateOf(0f) }
        
        // Choisir une app cible aléatoire au démarrage
        LaunchedEffect(apps) {
            // The effect is keyed on apps, so it runs again and picks a new target whenever the
            // list changes. An empty list keeps the current target.
            if (apps.isNotEmpty()) {
                targetApp = apps[Random.nextInt(apps.size)]
            }
        }
        
        Canvas(
            modifier = modifier
                .fillMaxSize()
                .pointerInput(apps) {
                    // The tap position is ignored. The score only rises when a target exists and
                    // apps is not empty.
                    detectTapGestures { offset ->
                        // Tout clic valide l'app cible, quelle que soit sa position
                        targetApp?.let { app ->
                            onAppSelected(app)
                            // Nouvelle app cible
                            if (apps.isNotEmpty()) {
                                targetApp = apps[Random.nextInt(apps.size)]
                                score++
                            }
                        }
                    }
                }
        ) {
            // Dessiner l'interface de jeu
            drawRect(
                color = Color.Black.copy(alpha = 0.5f),
                size = size
            )
            
            // Afficher l'app cible
            if (targetApp != null) {
                // The circle is the same for every target. It only shows whether a target exists.
                drawCircle(
                    color = Color.Green.copy(alpha = 0.3f),
                    radius = 100f,
                    center = center
                )
            }
        }
    }
    
    data class Ball(
        var x: Float,
        var y: Float,
        var velocityX: Float = 0f,
        var velocityY: Float = 0f,
        val radius: Float = 20f,
        val color: Color = Color.White,
        val bounce: Float = 0.8f,
        val friction: Float = 0.98f
    ) {
        /**
         * Each step adds gravity of 500 units per second squared, moves the ball, pushes it back
         * off the walls, then applies friction. Friction applies once per call, whatever deltaTime
         * is.
         */
        fun update(deltaTime: Float, screenWidth: Float, screenHeight: Float) {
            // Appliquer la gravité
            velocityY += 500 * deltaTime
            
            // Mettre à jour la position
            x += velocityX * deltaTime
            y += velocityY * deltaTime
            
            // Collision avec les bords
            if (x - radius < 0 || x + radius > screenWidth) {
                velocityX *= -bounce
                // Putting the center back exactly one radius from the wall stops the same
                // collision from reversing the velocity again on the next step.
                x = if (x < radius) radius else screenWidth - radius
            }
            
            if (y - radius < 0 || y + radius > screenHeight) {
                // For example, a velocityY of 400 at the floor becomes -320, and friction then
                // makes it -313.6.
                velocityY *= -bounce
                y = if (y < radius) radius else screenHeight - radius
            }
            
            // Appliquer la friction
            velocityX *= friction
            velocityY *= friction
        }
        
        fun draw(drawScope: DrawScope) {
            drawScope.drawCircle(
                color = color,
                radius = radius,
                center = Offset(x, y)
            )
        }
        
        fun distanceTo(other: Ball): Float {
            val dx = x - other.x
            val dy = y - other.y
            return sqrt(dx * dx + dy * dy)
        }
    }
    
    // Jeu de Physique
    @Composable
    fun PhysicsPlayground(
        onInteraction: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // Taps and drags assign a new list. update changes the Ball objects in place.
        var balls by remember { mutableStateOf<List<Ball>>(emptyList()) }
        var lastUpdateTime by remember { mutableStateOf(System.currentTimeMillis()) }
        
        Canvas(
            modifier = modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Ajouter une balle à la position du clic
                    detectTapGestures { offset ->
                        balls = balls + Ball(
                            x = offset.x,
                            y = offset.y,
                            velocityX = Random.nextFloat() * 200 - 100,
                            velocityY = Random.nextFloat() * -200,
                            color = Color(Random.nextFloat(), Random.nextFloat(), Random.nextFloat())
                        )
                        onInteraction()
                    }
                }
                .pointerInput(Unit) {
                    // Permettre de diriger les balles proches du centre avec le glissement
                    detectDragGestures { change, dragAmount ->
                        balls = balls.map { ball ->
                            val dist = sqrt(
                                (ball.x - size.width / 2).pow(2) +
                                (ball.y - size.height / 2).pow(2)
                            )
                            
                            // The distance is from the canvas center, not from the finger. Balls
                            // within 100 pixels gain a tenth of the drag, so a 50-pixel drag adds
                            // 5.
                            if (dist < 100f) {
                                ball.copy(
                                    velocityX = ball.velocityX + dragAmount.x * 0.1f,
                                    velocityY = ball.velocityY + dragAmount.y * 0.1f
                                )
                            } else {
                                ball
                            }
                        }
                    }
                }
        ) {
            // Mettre à jour la physique
            val currentTime = System.currentTimeMillis()
            // Milliseconds become seconds, so 16 ms gives 0.016. The first draw measures from the
            // time the state was created.
            val deltaTime = (currentTime - lastUpdateTime) / 1000f
            lastUpdateTime = currentTime
            
            // apply returns the same Ball after changing it. Afterwards, balls whose speed is at
            // most 1 on both axes are removed, and only the 20 most recently added are kept.
            balls = balls.map { ball ->
                ball.apply {
                    update(
                        deltaTime = deltaTime,
                        screenWidth = size.width,
                        screenHeight = size.height
                    )
                }
            }
            
            // Supprimer les balles qui sont au repos
            balls = balls.filter { ball ->
                abs(ball.velocityX) > 1f || abs(ball.velocityY) > 1f
            }.takeLast(20) // Limiter le nombre de balles, les plus récentes restent
            
            // Dessiner les balles
            balls.forEach { ball ->
                ball.draw(this)
            }
        }
    }
}
