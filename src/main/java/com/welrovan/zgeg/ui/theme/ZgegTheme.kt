package com.welrovan.zgeg.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welrovan.zgeg.core.ColorMode

// The colours res/values/colors.xml names
private val Purple200 = Color(0xFFBB86FC)
private val Purple500 = Color(0xFF6200EE)
private val Purple700 = Color(0xFF3700B3)
private val Teal200 = Color(0xFF03DAC5)
private val Teal700 = Color(0xFF018786)

private val DarkColors = darkColorScheme(primary = Purple200, secondary = Teal200, tertiary = Purple500)
private val LightColors = lightColorScheme(primary = Purple500, secondary = Teal700, tertiary = Purple700)

/**
 * The app's MaterialTheme: dark for DARK, light for LIGHT, and the system's choice for AUTO. The
 * scheme's background fills the window behind the wallpaper.
 */
@Composable
fun ZgegTheme(colorMode: ColorMode, content: @Composable () -> Unit) {
    val dark = when (colorMode) {
        ColorMode.LIGHT -> false
        ColorMode.DARK -> true
        ColorMode.AUTO -> isSystemInDarkTheme()
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors) {
        Surface(color = MaterialTheme.colorScheme.background, content = content)
    }
}
