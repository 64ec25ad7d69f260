package com.welrovan.zgeg

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrovan.zgeg.core.LauncherBase
import com.welrovan.zgeg.core.PerfMonitor
import kotlin.math.roundToInt

/**
 * Overlay de Rendimiento (PerfMonitor):
 * Muestra las métricas capturadas por PerfMonitor.
 */
@Composable
private fun PerfOverlay() {
    // Reading through delegates makes each PerfMonitor update recompose this overlay.
    val fps by PerfMonitor.fps
    val jank by PerfMonitor.jankPercent16
    val worst by PerfMonitor.worstFrameMs
    val heapUsageMB by PerfMonitor.heapUsageMB
    val memoryUsageMB by PerfMonitor.memoryUsageMB
    val cpuLoad by PerfMonitor.cpuLoadPercent
    val runtime by PerfMonitor.appRuntimeMs
    
    // Estado para recordar la posición del widget
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    
    // Obtener densidad y tamaño total para calcular posiciones
    val density = androidx.compose.ui.platform.LocalDensity.current
    
    androidx.compose.foundation.layout.BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
    ) {
        val maxWidthPx = constraints.maxWidth.toFloat()
        val maxHeightPx = constraints.maxHeight.toFloat()
        
        // These fixed sizes are used only for clamping and initial placement. The Card itself is
        // not given this size.
        val overlayWidthPx = with(density) { 160.dp.toPx() }
        val overlayHeightPx = with(density) { 200.dp.toPx() }
        
        androidx.compose.material3.Card(
            modifier = Modifier
                .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                .pointerInput(Unit) {
                    // Each drag step adds its delta to the current offset. The result is clamped
                    // between 0 and the screen size minus the 160x200 dp box, so that whole box
                    // stays on screen.
                    detectDragGestures { change, dragAmount ->
                        // Calcular nueva posición
                        val newX = offsetX + dragAmount.x
                        val newY = offsetY + dragAmount.y
                        
                        // Limitar movimiento a la pantalla
                        offsetX = newX.coerceIn(0f, maxWidthPx - overlayWidthPx)
                        offsetY = newY.coerceIn(0f, maxHeightPx - overlayHeightPx)
                    }
                }
                .padding(8.dp),
            colors = androidx.compose.material3.CardDefaults.cardColors(
                containerColor = Color(0xDD000000)
            )
        ) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icono de "mover" sutil
                Text(
                    text = "⋮⋮",
                    color = Color(0xFF888888),
                    fontSize = 12.sp,
                    modifier = Modifier.padding(end = 4.dp)
                )
                
                Column {
                    Text(
                        text = "🚀 PERF",
                        color = Color(0xFF00FF00),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    Spacer(modifier = Modifier.height(4.dp))
                    
                    Text(
                        text = "FPS: ${String.format("%.1f", fps)}",
                        color = getPerformanceColor(fps, 50f, 30f),
                        fontSize = 11.sp
                    )
                    
                    Text(
                        text = "Jank: ${String.format("%.1f", jank)}%",
                        color = getPerformanceColor(jank, 5f, 15f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Text(
                        text = "Frame: ${String.format("%.1f", worst)}ms",
                        color = getPerformanceColor(worst, 16f, 24f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Spacer(modifier = Modifier.height(2.dp))
                    
                    Text(
                        text = "Heap: ${String.format("%.0f", heapUsageMB)}MB",
                        color = getPerformanceColor(heapUsageMB, 50f, 100f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Text(
                        text = "RAM: ${String.format("%.0f", memoryUsageMB)}MB",
                        color = Color.White,
                        fontSize = 11.sp
                    )

                    Text(
                        text = "CPU: ${String.format("%.0f", cpuLoad)}%",
                        color = getPerformanceColor(cpuLoad, 50f, 80f, inverse = true),
                        fontSize = 11.sp
                    )
                    
                    Spacer(modifier = Modifier.height(2.dp))
                    
                    // Converts milliseconds to seconds, so 12345 ms is shown as "12.3s".
                    val runtimeSec = runtime / 1000f
                    val runtimeStr = String.format("%.1f", runtimeSec)
                    
                    Text(
                        text = "Up: ${runtimeStr}s",
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                }
            }
        }
        
        // Posicion inicial: Arriba a la derecha (solo una vez)
        LaunchedEffect(Unit) {
            // remember starts both offsets at 0,0, so this runs only while the card is still at
            // that origin. For example, at 1080 px wide and density 2.75, it sets offsetX = 1080 -
            // 440 - 22 = 618 and offsetY = 137.5.
            if (offsetX == 0f && offsetY == 0f) {
                offsetX = maxWidthPx - overlayWidthPx - with(density) { 8.dp.toPx() }
                offsetY = with(density) { 50.dp.toPx() }
            }
        }
    }
}

/**
 * Green is tested before red, so a value meeting both thresholds shows green. With inverse, lower
 * values are better. For example, FPS 40 against 50/30 is orange, and jank 15 against 5/15 is red
 * because the bound is inclusive.
 */
private fun getPerformanceColor(value: Float, good: Float, bad: Float, inverse: Boolean = false): Color {
    // Si inverse es true, valores más bajos son mejores (ej. Jank, tiempo de frame, uso)
    // Si inverse es false, valores más altos son mejores (ej. FPS)
    
    return if (if (inverse) value <= good else value >= good) {
        Color(0xFF00FF00) // Verde (Excelente)
    } else if (if (inverse) value >= bad else value <= bad) {
        Color(0xFFFF0000) // Rojo (Crítico)
    } else {
        Color(0xFFFFAA00) // Naranja (Aceptable)
    }
}

// ES: Envoltorio para darle el Scaffold y manejar medidas de OS (insets) de forma global de la app.
@Composable
fun LauncherWrapper(launcher: LauncherBase, onLongPress: () -> Unit) {
    val config = launcher.config
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        // ES: Transparente deja ver el wallpaper; con overrideWallpaper se usa el color de fondo
        containerColor = if (config.overrideWallpaper) config.backgroundColor else Color.Transparent
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(if (!config.edgeToEdge) Modifier.padding(padding) else Modifier) // ES: Evita overlap bajo la status-bar
                .pointerInput(Unit) {
                    // The long press is detected on the whole area around LauncherUI.
                    detectTapGestures(
                        onLongPress = { onLongPress() } // ES: Detector de pulsación larga
                    )
                }
        ) {
            launcher.LauncherUI() // ES: Carga el layout específico del Launcher
        }
    }
}

// ES: Preview vacío
@Preview(showBackground = true)
@Composable
fun LauncherPreview() {
}
