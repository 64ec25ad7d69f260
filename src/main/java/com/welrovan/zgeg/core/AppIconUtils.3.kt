package com.welrovan.zgeg.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Utilidades y extensiones para √≠conos de apps
 */
object AppIconUtils {

    /**
     * Extension functions para casos de uso comunes
     */

    /**
     * √çcono optimizado para launcher grid
     */
    @Composable
    fun AppInfo.toLauncherGridIcon(
        onClick: (() -> Unit)? = null,
        modifier: Modifier = Modifier
    ) {
        // isClickable follows onClick, so an icon built without a callback is not clickable, and
        // any click handler in the preset is replaced with null.
        AppIcon(
            app = this,
            config = Presets.LAUNCHER_GRID.copy(
                onClick = onClick,
                isClickable = onClick != null
            ),
            modifier = modifier
        )
    }

    /**
     * √çcono para lista de apps
     */
    @Composable
    fun AppInfo.toListItemIcon(
        onClick: (() -> Unit)? = null,
        modifier: Modifier = Modifier
    ) {
        // As with the grid icon, passing no callback leaves the icon non-clickable.
        AppIcon(
            app = this,
            config = Presets.LIST_ITEM.copy(
                onClick = onClick,
                isClickable = onClick != null
            ),
            modifier = modifier
        )
    }

    /**
     * √çcono para modo gaming
     */
    @Composable
    fun AppInfo.toGamingIcon(
        onClick: (() -> Unit)? = null,
        modifier: Modifier = Modifier
    ) {
        AppIcon(
            app = this,
            config = Presets.GAMING_NEON.copy(
                onClick = onClick,
                isClickable = onClick != null
            ),
            modifier = modifier
        )
    }

    /**
     * √çcono para modo corporativo
     */
    @Composable
    fun AppInfo.toCorporateIcon(
        onClick: (() -> Unit)? = null,
        modifier: Modifier = Modifier
    ) {
        AppIcon(
            app = this,
            config = Presets.CORPORATE_PREMIUM.copy(
                onClick = onClick,
                isClickable = onClick != null
            ),
            modifier = modifier
        )
    }

    /**
     * Theming helpers
     */
    enum class ThemeVariant {
        LIGHT, DARK, AUTO, HIGH_CONTRAST, COLORFUL, MONOCHROME
    }

    /**
     * Aplicar themes a configuraci√≥n existente
     */
    fun AppIconConfig.applyTheme(theme: ThemeVariant): AppIconConfig {
        // Each branch returns a copy that overwrites only the fields it lists. Every other field
        // keeps the receiver's value. Any variant without a branch, including one added later,
        // reaches else and gets the config back unchanged.
        return when (theme) {
            ThemeVariant.LIGHT -> copy(
                backgroundColor = Color.White.copy(alpha = 0.9f),
                borderColor = Color.Gray.copy(alpha = 0.3f),
                labelColor = Color.Black
            )

            ThemeVariant.DARK -> copy(
                backgroundColor = Color.Black.copy(alpha = 0.8f),
                borderColor = Color.White.copy(alpha = 0.2f),
                labelColor = Color.White
            )

            // This is the only variant that sets borderWidth; the others keep the receiver's
            // width.
            ThemeVariant.HIGH_CONTRAST -> copy(
                backgroundColor = Color.Black,
                borderColor = Color.White,
                borderWidth = 2.dp,
                labelColor = Color.White
            )

            // Only the gradient and label colour change here, so the receiver's backgroundColor
            // stays as it was.
            ThemeVariant.COLORFUL -> copy(
                backgroundGradient = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF6A4C93),
                        Color(0xFF4A90E2),
                        Color(0xFF50C878)
                    )
                ),
                labelColor = Color.White
            )

            // This is the only variant that sets iconTint.
            ThemeVariant.MONOCHROME -> copy(
                backgroundColor = Color.Gray.copy(alpha = 0.3f),
                iconTint = Color.Gray,
                labelColor = Color.Black
            )

            // AUTO deja la configuración sin cambios
            else -> this
        }
    }

}
