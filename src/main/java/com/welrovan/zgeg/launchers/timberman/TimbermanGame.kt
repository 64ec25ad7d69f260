package com.welrovan.zgeg.launchers.timberman

import android.graphics.BitmapFactory

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.drawable.toBitmap

import com.welrovan.zgeg.core.AppInfo
import com.welrovan.zgeg.core.AppManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * Logs in the tree. With the stump they fill the canvas height in equal bands of rowH.
 */
private const val ROWS = 7

private val WOOD = listOf(Color(0xFFA1887F), Color(0xFF6D4C41), Color(0xFFD7CCC8))

/**
 * Chop the tree from the left or right of the screen; every chop drops the bottom log and brings a
 * new log with the next app on top. Tapping the bottom log launches its app. A branch that comes
 * down on the player's side ends the game; the next tap starts again.
 */
@Composable
internal fun TimbermanGame(apps: List<AppInfo>, appManager: AppManager) {
    val context = LocalContext.current
    var assets by remember { mutableStateOf<GameAssets?>(null) }
    LaunchedEffect(Unit) {
        // Decoded off the main thread; any missing or unreadable image stays null.
        assets = withContext(Dispatchers.IO) {
            fun load(name: String): ImageBitmap? = try {
                context.assets.open("timberman/$name.png").use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
            } catch (e: Exception) {
                null
            }
            GameAssets(
                load("background"), load("branch"), load("branch1"), load("trunk1"),
                load("trunk2"), load("stump"), load("rip"), load("man")
            )
        }
    }

    val icons = remember(apps) { apps.associateWith { it.icon?.toBitmap(96, 96)?.asImageBitmap() } }
    var geo by remember { mutableStateOf<Geometry?>(null) }

    // rows[0] is the bottom log; the log at position i is number chops + i and carries that app.
    val rows = remember(apps) { mutableStateListOf<LogRow>().also { fillTree(it, apps) } }
    var chops by remember(apps) { mutableIntStateOf(0) }
    var playerSide by remember(apps) { mutableStateOf(Side.LEFT) }
    var gameOver by remember(apps) { mutableStateOf(false) }

    // Effects change in place; tick advances every frame and redraws them.
    val flying = remember { mutableListOf<FlyingLog>() }
    val chips = remember { mutableListOf<FallingChip>() }
    val sparks = remember { mutableListOf<GoldenParticle>() }
    val rings = remember { mutableListOf<RadiatingRing>() }
    var tick by remember { mutableLongStateOf(0L) }

    fun trunkFor(number: Int) = if (number % 2 == 0) assets?.trunk1 else assets?.trunk2

    fun chop(g: Geometry, side: Side) {
        playerSide = side
        // Walking into a branch at the player's height ends the game before the chop.
        if (rows[0].branch == side) {
            gameOver = true
            return
        }
        val cut = rows.removeAt(0)
        val bottomTop = g.H - 2 * g.rowH
        // The log is knocked away from the player.
        val away = if (side == Side.LEFT) Side.RIGHT else Side.LEFT
        flying += FlyingLog(g.trunkX, bottomTop, -g.rowH * 0.08f, 0f, away, cut, trunkFor(chops), g.trunkW, g.rowH)
        val cutX = if (side == Side.LEFT) g.trunkX else g.trunkX + g.trunkW
        repeat(14) {
            chips += FallingChip(
                cutX, bottomTop + g.rowH * Random.nextFloat(),
                (if (side == Side.LEFT) -1f else 1f) * g.rowH * (0.02f + Random.nextFloat() * 0.06f),
                -g.rowH * Random.nextFloat() * 0.08f, 1f, WOOD.random(), g.rowH * (0.02f + Random.nextFloat() * 0.03f)
            )
        }
        chops++
        rows += newRow(rows, apps[(chops + ROWS - 1) % apps.size])
        if (rows[0].branch == side) gameOver = true
    }

    fun onTap(p: Offset) {
        val g = geo ?: return
        if (gameOver) {
            fillTree(rows, apps)
            chops = 0
            playerSide = Side.LEFT
            gameOver = false
            return
        }
        val bottomTop = g.H - 2 * g.rowH
        if (p.x in g.trunkX..g.trunkX + g.trunkW && p.y in bottomTop..bottomTop + g.rowH) {
            appManager.launchApp(rows[0].app)
        } else {
            chop(g, if (p.x < g.W / 2) Side.LEFT else Side.RIGHT)
        }
    }

    LaunchedEffect(Unit) {
        while (true) {
            geo?.let { g ->
                val iconSize = min(g.trunkW, g.rowH) * 0.6f
                val cx = g.trunkX + g.trunkW / 2
                val cy = g.H - 1.5f * g.rowH
                flying.forEach {
                    it.x += (if (it.direction == Side.LEFT) -1 else 1) * g.W * 0.02f
                    it.vy += g.rowH * 0.012f
                    it.y += it.vy
                    it.rotation += if (it.direction == Side.LEFT) -6f else 6f
                }
                flying.removeAll { it.y > g.H }
                chips.forEach {
                    it.x += it.vx
                    it.vy += g.rowH * 0.006f
                    it.y += it.vy
                    it.life -= 0.025f
                }
                chips.removeAll { it.life <= 0f }
                // Sparks and rings mark the launchable icon of the bottom log.
                if (tick % 3 == 0L) {
                    sparks += GoldenParticle(
                        cx, cy, (Random.nextFloat() - 0.5f) * g.rowH * 0.01f, -g.rowH * 0.006f, 1f,
                        g.rowH * 0.015f, 40f + Random.nextFloat() * 15f,
                        Random.nextFloat() * 2 * PI.toFloat(), iconSize * (0.5f + Random.nextFloat() * 0.3f)
                    )
                }
                sparks.forEach {
                    it.x += it.vx
                    it.y += it.vy
                    it.life -= 0.02f
                }
                sparks.removeAll { it.life <= 0f }
                if (tick % 40 == 0L) rings += RadiatingRing(iconSize / 2, iconSize * 1.3f, 0.8f, g.rowH * 0.015f)
                rings.forEach {
                    it.radius += iconSize * 0.012f
                    it.alpha -= 0.012f
                }
                rings.removeAll { it.radius >= it.maxRadius || it.alpha <= 0f }
            }
            tick++
            delay(16)
        }
    }

    Canvas(
        Modifier
            .fillMaxSize()
            .onSizeChanged {
                val w = it.width.toFloat()
                val h = it.height.toFloat()
                val rowH = h / (ROWS + 1)
                val trunkW = min(w * 0.3f, rowH * 1.4f)
                geo = Geometry(w, h, rowH, trunkW, (w - trunkW) / 2)
            }
            .pointerInput(apps) { detectTapGestures(onTap = { onTap(it) }) }
    ) {
        val spin = tick * 0.05f
        val g = geo ?: return@Canvas
        val a = assets
        a?.background?.let { drawAsset(it, 0f, 0f, g.W, g.H) } ?: drawRect(Color(0xFF0B1014))

        // Trunk pieces, branches, leaves, then icons, each layer over the whole tree.
        for (layer in 0..3) {
            rows.forEachIndexed { i, row ->
                drawLogLayer(layer, row, g.trunkX, g.H - (i + 2) * g.rowH, g.trunkW, g.rowH, a, trunkFor(chops + i), icons[row.app])
            }
        }

        a?.stump?.let { drawAsset(it, g.trunkX - g.trunkW * 0.1f, g.H - g.rowH, g.trunkW * 1.2f, g.rowH) }
            ?: drawRect(Color(0xFF4E342E), Offset(g.trunkX - g.trunkW * 0.1f, g.H - g.rowH), Size(g.trunkW * 1.2f, g.rowH))

        val manW = g.trunkW * 0.7f
        val manH = g.rowH * 1.3f
        val gap = g.trunkW * 0.1f
        val manX = if (playerSide == Side.LEFT) g.trunkX - gap - manW else g.trunkX + g.trunkW + gap
        val manY = g.H - g.rowH * 0.15f - manH
        val figure = if (gameOver) a?.rip else a?.man
        if (figure != null) {
            // The man faces the trunk from either side.
            scale(if (playerSide == Side.RIGHT && !gameOver) -1f else 1f, 1f, Offset(manX + manW / 2, manY)) {
                drawAsset(figure, manX, manY, manW, manH)
            }
        } else {
            drawRect(if (gameOver) Color(0xFF9E9E9E) else Color(0xFFD32F2F), Offset(manX, manY), Size(manW, manH))
        }

        flying.forEach { log ->
            rotate(log.rotation, Offset(log.x + log.width / 2, log.y + log.height / 2)) {
                for (layer in 0..3) {
                    drawLogLayer(layer, log.logRow, log.x, log.y, log.width, log.height, a, log.trunkAsset, icons[log.logRow.app])
                }
            }
        }
        chips.forEach { drawCircle(it.color.copy(alpha = it.life.coerceIn(0f, 1f)), it.r, Offset(it.x, it.y)) }
        sparks.forEach {
            val angle = it.orbitAngle + spin
            drawCircle(
                Color.hsv(it.hue, 0.85f, 1f, it.life.coerceIn(0f, 1f)), it.r,
                Offset(it.x + cos(angle) * it.orbitRadius, it.y + sin(angle) * it.orbitRadius)
            )
        }
        rings.forEach {
            drawCircle(
                Color(0xFFFFD54F).copy(alpha = it.alpha.coerceIn(0f, 1f)), it.radius,
                Offset(g.trunkX + g.trunkW / 2, g.H - 1.5f * g.rowH), style = Stroke(it.thickness)
            )
        }
    }
}

/**
 * Fills rows with a new tree, bottom first, from the first app on (cycling through apps).
 */
private fun fillTree(rows: MutableList<LogRow>, apps: List<AppInfo>) {
    rows.clear()
    repeat(ROWS) { rows += newRow(rows, apps[it % apps.size]) }
}

/**
 * The row to put on top of rows. The two bottom logs of a new tree have no branch, and a branch is
 * always followed by a bare log, so the player can always dodge.
 */
private fun newRow(rows: List<LogRow>, app: AppInfo): LogRow {
    val branch = if (rows.size < 2 || rows.last().branch != Side.NONE) Side.NONE else Side.values().random()
    val leaves = if (branch == Side.NONE) emptyList() else List(3 + Random.nextInt(3)) {
        Leaf(0.3f + Random.nextFloat() * 0.8f, Random.nextFloat() * 0.8f - 0.5f, 0.12f + Random.nextFloat() * 0.12f, 90f + Random.nextFloat() * 50f, branch)
    }
    return LogRow(branch, app, leaves)
}

/**
 * One layer of a log whose trunk piece is w x h at (left, top): 0 trunk, 1 branch, 2 leaves, 3 icon.
 */
private fun DrawScope.drawLogLayer(
    layer: Int, row: LogRow, left: Float, top: Float, w: Float, h: Float,
    a: GameAssets?, trunk: ImageBitmap?, icon: ImageBitmap?
) {
    val len = w * 1.1f
    when (layer) {
        0 -> trunk?.let { drawAsset(it, left, top, w, h) } ?: drawRect(Color(0xFF8D6E63), Offset(left, top), Size(w, h))
        1 -> if (row.branch != Side.NONE) {
            val x = if (row.branch == Side.LEFT) left - len else left + w
            val image = if (row.branch == Side.LEFT) a?.branch else a?.branch1
            image?.let { drawAsset(it, x, top + h * 0.35f, len, h * 0.3f) }
                ?: drawRect(Color(0xFF5D4037), Offset(x, top + h * 0.35f), Size(len, h * 0.3f))
        }
        2 -> row.leaves.forEach { leaf ->
            val dir = when (leaf.side) { Side.LEFT -> -1; Side.RIGHT -> 1; Side.NONE -> 0 }
            val x = left + w / 2 + dir * (w / 2 + len * leaf.rx)
            drawCircle(Color.hsv(leaf.hue, 0.65f, 0.6f), leaf.rFactor * h, Offset(x, top + h / 2 + leaf.ry * h))
        }
        else -> icon?.let {
            val s = min(w, h) * 0.6f
            drawAsset(it, left + (w - s) / 2, top + (h - s) / 2, s, s)
        }
    }
}

private fun DrawScope.drawAsset(image: ImageBitmap, left: Float, top: Float, w: Float, h: Float) =
    drawImage(image, dstOffset = IntOffset(left.toInt(), top.toInt()), dstSize = IntSize(w.toInt(), h.toInt()))
