/*
 * Holds a fixed catalogue of icon presentation presets, each an AppIconUtils.AppIconConfig, plus
 * Compose helpers that draw an AppInfo with one of them. Most presets are plain vals created once
 * with the object. MaterialYouStyle is instead a composable getter that builds a fresh config from
 * the current MaterialTheme colors on every read. getAllStyles, getStylesByCategory and
 * getRecommendedStyles pair display labels with those same preset instances, and MaterialYouStyle
 * is in none of them. Drawing goes through withStyle, which may transform the preset, derives
 * clickability from onClick and hands the result to AppIconUtils.AppIcon; the as...Icon helpers
 * only choose which preset to pass.
 */
package com.welrovan.zgeg.core

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The AppInfo extensions below are member extensions of this object, so a call site needs
 * AppIconStyles as a receiver in scope, for example inside with(AppIconStyles), or an import of
 * the member. Each Color(...).copy(alpha = x) below replaces the literal's own alpha with x, so an
 * 0xFF alpha in a literal no longer means opaque once copy is applied. OLEDBlack and Neomorphism
 * set their backgrounds without copy, so those backgrounds stay fully opaque.
 */
object AppIconStyles {

    // ==================== STYLES ПРЕМИУМ УРОВНЯ ====================
    
    val ModernLauncher = AppIconUtils.AppIconConfig(
        iconSize = 64.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 18.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color.White,
        textWeight = FontWeight.Medium,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 10.dp,
        elevation = 6.dp,
        backgroundColor = Color.Black.copy(alpha = 0.15f),
        backgroundShape = RoundedCornerShape(20.dp)
    )
    
    // Стиль на основе текущей цветовой схемы MaterialTheme
    val MaterialYouStyle: AppIconUtils.AppIconConfig
        @Composable
        get() = AppIconUtils.AppIconConfig(
            iconSize = 60.dp,
            iconQuality = AppIconUtils.IconQuality.HIGH,
            iconShape = AppIconUtils.IconShape.ROUNDED,
            iconCornerRadius = 20.dp,
            textPosition = AppIconUtils.TextPosition.BOTTOM,
            textSize = 11.sp,
            textColor = MaterialTheme.colorScheme.onSurface,
            textWeight = FontWeight.Normal,
            textMaxLines = 2,
            textAlign = TextAlign.Center,
            padding = 8.dp,
            elevation = 10.dp,
            backgroundColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
            backgroundShape = RoundedCornerShape(24.dp)
        )
    
    /**
     * Fields not passed here, such as textSize, textColor, padding and iconCornerRadius, take the
     * AppIconConfig defaults. showText = false and TextPosition.NONE are set together, as in
     * TinyDense and UltraCompact.
     */
    val MinimalCircle = AppIconUtils.AppIconConfig(
        iconSize = 52.dp,
        iconQuality = AppIconUtils.IconQuality.ULTRA,
        iconShape = AppIconUtils.IconShape.CIRCLE,
        showText = false, // Только иконка для минимализма
        textPosition = AppIconUtils.TextPosition.NONE,
        elevation = 8.dp,
        backgroundColor = Color.White.copy(alpha = 0.08f),
        backgroundShape = CircleShape
    )
    
    /**
     * Like ModernLauncher it keeps text at the BOTTOM in two centered lines. It uses more padding
     * (12 dp against 10) and twice the elevation (12 dp against 6), over a dark background at
     * alpha 0.9 rather than black at 0.15.
     */
    val FloatingCard = AppIconUtils.AppIconConfig(
        iconSize = 58.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 16.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color.White,
        textWeight = FontWeight.Medium,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 12.dp,
        elevation = 12.dp,
        backgroundColor = Color(0xFF2A2A2A).copy(alpha = 0.9f),
        backgroundShape = RoundedCornerShape(20.dp)
    )
    
    /**
     * Every OVERLAY_BOTTOM preset (NeonGaming, Cyberpunk, ArtisticPalette, Holographic) pairs
     * padding 0.dp with textMaxLines = 1. A new overlay preset that keeps both stays consistent
     * with them.
     */
    val NeonGaming = AppIconUtils.AppIconConfig(
        iconSize = 68.dp,
        iconQuality = AppIconUtils.IconQuality.ULTRA,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 14.dp,
        textPosition = AppIconUtils.TextPosition.OVERLAY_BOTTOM,
        textSize = 11.sp,
        textColor = Color(0xFF00FF88),
        textWeight = FontWeight.Bold,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 0.dp,
        elevation = 8.dp,
        backgroundColor = Color(0xFF0D1117).copy(alpha = 0.95f),
        backgroundShape = RoundedCornerShape(18.dp)
    )
    
    /**
     * Among the four OVERLAY_BOTTOM presets its icon is the second largest at 72 dp, after
     * ArtisticPalette's 76. Its text is the smallest of the four at 10 sp, set in
     * FontWeight.Black.
     */
    val Cyberpunk = AppIconUtils.AppIconConfig(
        iconSize = 72.dp,
        iconQuality = AppIconUtils.IconQuality.ULTRA,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 12.dp,
        textPosition = AppIconUtils.TextPosition.OVERLAY_BOTTOM,
        textSize = 10.sp,
        textColor = Color(0xFF00D4FF),
        textWeight = FontWeight.Black,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 0.dp,
        elevation = 6.dp,
        backgroundColor = Color(0xFF0A0A0A).copy(alpha = 0.92f),
        backgroundShape = RoundedCornerShape(16.dp)
    )
    
    /**
     * One of only four BOTTOM presets that cap the label at one line, with RetroArcade,
     * Glassmorphism and LiquidMetal. Every other BOTTOM preset that sets textMaxLines allows two.
     */
    val RetroWave = AppIconUtils.AppIconConfig(
        iconSize = 64.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 16.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color(0xFFFF00FF),
        textWeight = FontWeight.Bold,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 8.dp,
        elevation = 8.dp,
        backgroundColor = Color(0xFF1A0033).copy(alpha = 0.8f),
        backgroundShape = RoundedCornerShape(20.dp)
    )
    
    /**
     * Its 6 dp icon corner is the tightest of any preset that shows text. It is one of three
     * MEDIUM-quality presets, with TinyDense and CompactList. It sits in the Gaming & Futuristic
     * category but is not in the GAMING recommendation list.
     */
    val RetroArcade = AppIconUtils.AppIconConfig(
        iconSize = 56.dp,
        iconQuality = AppIconUtils.IconQuality.MEDIUM,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 6.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 13.sp,
        textColor = Color(0xFFFFD700),
        textWeight = FontWeight.Black,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 6.dp,
        elevation = 6.dp,
        backgroundColor = Color(0xFF8B0000).copy(alpha = 0.9f),
        backgroundShape = RoundedCornerShape(8.dp)
    )
    
    /**
     * Corporate, Executive and CompactList are the three RIGHT presets. All three pair
     * TextAlign.Start with one text line, a small icon (36 to 44 dp) and large text (15 to 17 sp),
     * unlike the centered BOTTOM presets. Here and in CompactList the background corner (8 dp) is
     * smaller than the icon corner (10 dp), the reverse of the other ROUNDED presets.
     */
    val Corporate = AppIconUtils.AppIconConfig(
        iconSize = 44.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 10.dp,
        textPosition = AppIconUtils.TextPosition.RIGHT,
        textSize = 15.sp,
        textColor = Color(0xFF2E3440),
        textWeight = FontWeight.Medium,
        textMaxLines = 1,
        textAlign = TextAlign.Start,
        padding = 14.dp,
        elevation = 4.dp,
        backgroundColor = Color.White.copy(alpha = 0.95f),
        backgroundShape = RoundedCornerShape(8.dp)
    )
    
    /**
     * As in MinimalCircle, TinyDense and OrganicBubble, this CIRCLE preset leaves iconCornerRadius at
     * its default and uses CircleShape for backgroundShape.
     */
    val Executive = AppIconUtils.AppIconConfig(
        iconSize = 36.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.CIRCLE,
        textPosition = AppIconUtils.TextPosition.RIGHT,
        textSize = 17.sp,
        textColor = Color(0xFF1E1E1E),
        textWeight = FontWeight.Normal,
        textMaxLines = 1,
        textAlign = TextAlign.Start,
        padding = 18.dp,
        elevation = 2.dp,
        backgroundColor = Color(0xFFF5F5F5).copy(alpha = 0.3f),
        backgroundShape = CircleShape
    )
    
    /**
     * iconCornerRadius and backgroundShape are set independently, here 12 dp and a 16 dp shape, so
     * changing one never changes the other. The same split appears in every ROUNDED preset.
     */
    val Monochrome = AppIconUtils.AppIconConfig(
        iconSize = 48.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 12.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color(0xFF333333),
        textWeight = FontWeight.Light,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 8.dp,
        elevation = 8.dp,
        backgroundColor = Color(0xFFEEEEEE).copy(alpha = 0.6f),
        backgroundShape = RoundedCornerShape(16.dp)
    )
    
    /**
     * Has the largest icon (76 dp) and the largest text (13 sp) of the OVERLAY_BOTTOM presets. Its
     * label is plain Color.White, while the other three overlay presets use their own text colors.
     */
    val ArtisticPalette = AppIconUtils.AppIconConfig(
        iconSize = 76.dp,
        iconQuality = AppIconUtils.IconQuality.ULTRA,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 22.dp,
        textPosition = AppIconUtils.TextPosition.OVERLAY_BOTTOM,
        textSize = 13.sp,
        textColor = Color.White,
        textWeight = FontWeight.Bold,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 0.dp,
        elevation = 10.dp,
        backgroundColor = Color(0xFF6A4C93).copy(alpha = 0.8f),
        backgroundShape = RoundedCornerShape(26.dp)
    )
    
    /**
     * Has the largest iconSize (88 dp), elevation (14 dp) and background corner (30 dp) of all
     * presets here, so it is the one to check first when a layout must fit every style.
     */
    val PhotoPortfolio = AppIconUtils.AppIconConfig(
        iconSize = 88.dp,
        iconQuality = AppIconUtils.IconQuality.ULTRA,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 26.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 14.sp,
        textColor = Color.White,
        textWeight = FontWeight.Light,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 14.dp,
        elevation = 14.dp,
        backgroundColor = Color.Black.copy(alpha = 0.6f),
        backgroundShape = RoundedCornerShape(30.dp)
    )
    
    /**
     * Most ROUNDED presets set the background corner 4 dp above the icon corner, as here with 8
     * and 12 dp. ModernLauncher and RetroArcade use a 2 dp step instead. Keeping the step when
     * changing one radius keeps a preset in line with its neighbours.
     */
    val SketchStyle = AppIconUtils.AppIconConfig(
        iconSize = 60.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 8.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 13.sp,
        textColor = Color(0xFF2D2D2D),
        textWeight = FontWeight.Normal,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 10.dp,
        elevation = 8.dp,
        backgroundColor = Color(0xFFF8F8FF).copy(alpha = 0.8f),
        backgroundShape = RoundedCornerShape(12.dp)
    )
    
    /**
     * At alpha 0.05 its background is the faintest set by any preset. Its 28 dp icon is the second
     * smallest, after UltraCompact's 24 dp.
     */
    val TinyDense = AppIconUtils.AppIconConfig(
        iconSize = 28.dp,
        iconQuality = AppIconUtils.IconQuality.MEDIUM,
        iconShape = AppIconUtils.IconShape.CIRCLE,
        showText = false,
        textPosition = AppIconUtils.TextPosition.NONE,
        elevation = 2.dp,
        backgroundColor = Color.White.copy(alpha = 0.05f),
        backgroundShape = CircleShape
    )
    
    /**
     * Shares Corporate's layout values apart from the icon size (40 dp against 44): RIGHT text, 15
     * sp, one line, Start alignment, 14 dp padding and 10/8 dp corners. It differs in MEDIUM
     * quality, Normal weight, 2 dp elevation and a white background at alpha 0.1 instead of 0.95.
     */
    val CompactList = AppIconUtils.AppIconConfig(
        iconSize = 40.dp,
        iconQuality = AppIconUtils.IconQuality.MEDIUM,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 10.dp,
        textPosition = AppIconUtils.TextPosition.RIGHT,
        textSize = 15.sp,
        textColor = Color.Black,
        textWeight = FontWeight.Normal,
        textMaxLines = 1,
        textAlign = TextAlign.Start,
        padding = 14.dp,
        elevation = 2.dp,
        backgroundColor = Color.White.copy(alpha = 0.1f),
        backgroundShape = RoundedCornerShape(8.dp)
    )
    
    /**
     * Only size, quality, shape, corner radius, the text flags and elevation are set.
     * backgroundColor and backgroundShape come from the AppIconConfig defaults, unlike every other
     * preset in this object.
     */
    val UltraCompact = AppIconUtils.AppIconConfig(
        iconSize = 24.dp,
        iconQuality = AppIconUtils.IconQuality.LOW,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 4.dp,
        showText = false,
        textPosition = AppIconUtils.TextPosition.NONE,
        elevation = 1.dp
    )
    
    // ==================== ТЕМНЫЕ ТЕМЫ ====================
    
    val DarkMode = AppIconUtils.AppIconConfig(
        iconSize = 56.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 14.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color(0xFFE8E8E8),
        textWeight = FontWeight.Normal,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 8.dp,
        elevation = 6.dp,
        backgroundColor = Color(0xFF323232).copy(alpha = 0.7f),
        backgroundShape = RoundedCornerShape(18.dp)
    )
    
    /**
     * Matches DarkMode in every size, shape and text-layout value: 56 dp icon, 14 and 18 dp
     * corners, 12 sp, two lines, 8 dp padding and 6 dp elevation. Only textColor and
     * backgroundColor differ, so a geometry change made to one belongs in the other if the two are
     * to stay interchangeable.
     */
    val LightMode = AppIconUtils.AppIconConfig(
        iconSize = 56.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 14.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color(0xFF2A2A2A),
        textWeight = FontWeight.Normal,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 8.dp,
        elevation = 6.dp,
        backgroundColor = Color.White.copy(alpha = 0.9f),
        backgroundShape = RoundedCornerShape(18.dp)
    )
    
    /**
     * Among the BOTTOM presets with text, its elevation (4 dp), padding (6 dp) and text size (11
     * sp) are at the low end, against DarkMode's 6 dp, 8 dp and 12 sp. Its text uses
     * FontWeight.Light.
     */
    val OLEDBlack = AppIconUtils.AppIconConfig(
        iconSize = 54.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 12.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 11.sp,
        textColor = Color(0xFFB0B0B0),
        textWeight = FontWeight.Light,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 6.dp,
        elevation = 4.dp,
        backgroundColor = Color.Black,
        backgroundShape = RoundedCornerShape(16.dp)
    )
    
    // ==================== ГОЛОГРАФИЧЕСКАЯ ТЕМА ====================
    
    val Holographic = AppIconUtils.AppIconConfig(
        iconSize = 70.dp,
        iconQuality = AppIconUtils.IconQuality.ULTRA,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 18.dp,
        textPosition = AppIconUtils.TextPosition.OVERLAY_BOTTOM,
        textSize = 11.sp,
        textColor = Color(0xFF00FFFF),
        textWeight = FontWeight.Bold,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 0.dp,
        elevation = 8.dp,
        backgroundColor = Color(0xFF001122).copy(alpha = 0.95f),
        backgroundShape = RoundedCornerShape(22.dp)
    )
    
    // ==================== ГЛАССМОРФИЗМ ====================
    
    val Glassmorphism = AppIconUtils.AppIconConfig(
        iconSize = 64.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 18.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color.White.copy(alpha = 0.95f),
        textWeight = FontWeight.Medium,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 10.dp,
        elevation = 8.dp,
        backgroundColor = Color.White.copy(alpha = 0.25f),
        backgroundShape = RoundedCornerShape(22.dp)
    )
    
    // ==================== НЕОМОРФИЗМ ====================
    
    val Neomorphism = AppIconUtils.AppIconConfig(
        iconSize = 60.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 20.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color(0xFF4A4A4A),
        textWeight = FontWeight.Medium,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 10.dp,
        elevation = 10.dp,
        backgroundColor = Color(0xFFE0E0E0),
        backgroundShape = RoundedCornerShape(24.dp)
    )
    
    // ==================== СПЕЦЭФФЕКТЫ ====================
    
    val GradientBorder = AppIconUtils.AppIconConfig(
        iconSize = 58.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 16.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color.White,
        textWeight = FontWeight.Medium,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 8.dp,
        elevation = 8.dp,
        backgroundColor = Color(0xFF1A1A1A).copy(alpha = 0.8f),
        backgroundShape = RoundedCornerShape(20.dp)
    )
    
    /**
     * Its 8 and 12 dp corners and 62 dp icon sit close to SketchStyle's 8, 12 and 60 dp. It
     * appears in both the Creative & Artistic category and the CREATIVE recommendation list, and
     * asVintageIcon draws it.
     */
    val VintagePaper = AppIconUtils.AppIconConfig(
        iconSize = 62.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 8.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 13.sp,
        textColor = Color(0xFF5D4E37),
        textWeight = FontWeight.Normal,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 8.dp,
        elevation = 8.dp,
        backgroundColor = Color(0xFFF5E6D3).copy(alpha = 0.9f),
        backgroundShape = RoundedCornerShape(12.dp)
    )
    
    /**
     * The only ULTRA-quality preset in the Special Effects category. Its 20 and 24 dp corners
     * match Neomorphism's radii, paired with a larger 66 dp icon.
     */
    val LiquidMetal = AppIconUtils.AppIconConfig(
        iconSize = 66.dp,
        iconQuality = AppIconUtils.IconQuality.ULTRA,
        iconShape = AppIconUtils.IconShape.ROUNDED,
        iconCornerRadius = 20.dp,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 12.sp,
        textColor = Color(0xFF1A1A1A),
        textWeight = FontWeight.Bold,
        textMaxLines = 1,
        textAlign = TextAlign.Center,
        padding = 8.dp,
        elevation = 10.dp,
        backgroundColor = Color(0xFFC0C0C0).copy(alpha = 0.9f),
        backgroundShape = RoundedCornerShape(24.dp)
    )
    
    /**
     * The only CIRCLE preset with BOTTOM text. Executive is the other CIRCLE preset that shows
     * text, placed RIGHT. Here the label is 11 sp in FontWeight.Light, capped at two lines.
     */
    val OrganicBubble = AppIconUtils.AppIconConfig(
        iconSize = 58.dp,
        iconQuality = AppIconUtils.IconQuality.HIGH,
        iconShape = AppIconUtils.IconShape.CIRCLE,
        textPosition = AppIconUtils.TextPosition.BOTTOM,
        textSize = 11.sp,
        textColor = Color.White,
        textWeight = FontWeight.Light,
        textMaxLines = 2,
        textAlign = TextAlign.Center,
        padding = 12.dp,
        elevation = 12.dp,
        backgroundColor = Color(0xFF4A90E2).copy(alpha = 0.8f),
        backgroundShape = CircleShape
    )
    
    // ==================== СПИСКИ СТИЛЕЙ ====================
    
    fun getAllStyles(): List<Pair<String, AppIconUtils.AppIconConfig>> = listOf(
        "Modern Launcher" to ModernLauncher,
        "Floating Card" to FloatingCard,
        "Minimal Circle" to MinimalCircle,
        "Neon Gaming" to NeonGaming,
        "Cyberpunk" to Cyberpunk,
        "Retro Wave" to RetroWave,
        "Retro Arcade" to RetroArcade,
        "Corporate" to Corporate,
        "Executive" to Executive,
        "Monochrome" to Monochrome,
        "Artistic Palette" to ArtisticPalette,
        "Photo Portfolio" to PhotoPortfolio,
        "Sketch Style" to SketchStyle,
        "Tiny Dense" to TinyDense,
        "Compact List" to CompactList,
        "Ultra Compact" to UltraCompact,
        "Dark Mode" to DarkMode,
        "Light Mode" to LightMode,
        "OLED Black" to OLEDBlack,
        "Holographic" to Holographic,
        "Glassmorphism" to Glassmorphism,
        "Neomorphism" to Neomorphism,
        "Gradient Border" to GradientBorder,
        "Vintage Paper" to VintagePaper,
        "Liquid Metal" to LiquidMetal,
        "Organic Bubble" to OrganicBubble
    )
    
    /**
     * Builds a fresh map on each call, and mapOf keeps entry order, so categories come back in the
     * order written. Its seven lists hold 5+5+3+4+3+3+3 = 26 entries, which cover each of
     * getAllStyles' 26 presets exactly once, in a different order. Labels are repeated string
     * literals here, in getAllStyles and in getRecommendedStyles, so renaming or adding a style
     * means editing each place by hand.
     */
    fun getStylesByCategory(): Map<String, List<Pair<String, AppIconUtils.AppIconConfig>>> = mapOf(
        "Modern & Clean" to listOf(
            "Modern Launcher" to ModernLauncher,
            "Floating Card" to FloatingCard,
            "Minimal Circle" to MinimalCircle,
            "Glassmorphism" to Glassmorphism,
            "Neomorphism" to Neomorphism
        ),
        "Gaming & Futuristic" to listOf(
            "Neon Gaming" to NeonGaming,
            "Cyberpunk" to Cyberpunk,
            "Retro Wave" to RetroWave,
            "Retro Arcade" to RetroArcade,
            "Holographic" to Holographic
        ),
        "Professional & Business" to listOf(
            "Corporate" to Corporate,
            "Executive" to Executive,
            "Monochrome" to Monochrome
        ),
        "Creative & Artistic" to listOf(
            "Artistic Palette" to ArtisticPalette,
            "Photo Portfolio" to PhotoPortfolio,
            "Sketch Style" to SketchStyle,
            "Vintage Paper" to VintagePaper
        ),
        "Compact & Dense" to listOf(
            "Tiny Dense" to TinyDense,
            "Compact List" to CompactList,
            "Ultra Compact" to UltraCompact
        ),
        "Theme Optimized" to listOf(
            "Dark Mode" to DarkMode,
            "Light Mode" to LightMode,
            "OLED Black" to OLEDBlack
        ),
        "Special Effects" to listOf(
            "Gradient Border" to GradientBorder,
            "Liquid Metal" to LiquidMetal,
            "Organic Bubble" to OrganicBubble
        )
    )
    
    /**
     * Returns four label and preset pairs for every context, built anew on each call. A preset may
     * be recommended for more than one context: Corporate, Executive and Monochrome appear under
     * both LIST_VIEW and PROFESSIONAL.
     */
    fun getRecommendedStyles(context: StyleContext): List<Pair<String, AppIconUtils.AppIconConfig>> {
        // The when is the returned expression over an enum, so it must cover every StyleContext.
        // Adding a constant fails to compile until a branch is added here.
        return when (context) {
            // All four grid picks put text at the BOTTOM and use icons between 56 and 64 dp.
            StyleContext.LAUNCHER_GRID -> listOf(
                "Modern Launcher" to ModernLauncher,
                "Floating Card" to FloatingCard,
                "Dark Mode" to DarkMode,
                "Glassmorphism" to Glassmorphism
            )
            // The three RIGHT-text presets plus Monochrome, whose text sits at the BOTTOM.
            StyleContext.LIST_VIEW -> listOf(
                "Corporate" to Corporate,
                "Executive" to Executive,
                "Compact List" to CompactList,
                "Monochrome" to Monochrome
            )
            // Holds three of the four OVERLAY_BOTTOM presets plus RetroWave. ArtisticPalette, the
            // fourth overlay preset, is offered under CREATIVE instead.
            StyleContext.GAMING -> listOf(
                "Neon Gaming" to NeonGaming,
                "Cyberpunk" to Cyberpunk,
                "Retro Wave" to RetroWave,
                "Holographic" to Holographic
            )
            // Keeps LIST_VIEW's first two entries and Monochrome, swapping CompactList for
            // LightMode, which comes last.
            StyleContext.PROFESSIONAL -> listOf(
                "Corporate" to Corporate,
                "Executive" to Executive,
                "Monochrome" to Monochrome,
                "Light Mode" to LightMode
            )
            // The same four presets, in the same order, as the Creative & Artistic category.
            StyleContext.CREATIVE -> listOf(
                "Artistic Palette" to ArtisticPalette,
                "Photo Portfolio" to PhotoPortfolio,
                "Sketch Style" to SketchStyle,
                "Vintage Paper" to VintagePaper
            )
        }
    }
    
    // ==================== РАСШИРЕНИЯ ДЛЯ AppInfo ====================
    
    // Применяет стиль (с необязательными доработками); кликабельность включается только при наличии onClick
    @Composable
    fun AppInfo.withStyle(
        style: AppIconUtils.AppIconConfig,
        onClick: (() -> Unit)? = null,
        modifier: Modifier = Modifier,
        customizations: ((AppIconUtils.AppIconConfig) -> AppIconUtils.AppIconConfig)? = null
    ) {
        // Customizations are applied to the preset first, and copy then overwrites clickable and
        // onClick, so a customization cannot change those two. For example, with onClick = null
        // the config passed to AppIcon has clickable = false and onClick = null, even if the
        // customization set clickable = true. With customizations = null the preset itself is the
        // base. The shared preset val is never reassigned; the copy result is what is passed on,
        // and the modifier goes through unchanged as AppIcon's third argument.
        AppIconUtils.AppIcon(
            this,
            (customizations?.invoke(style) ?: style).copy(
                clickable = onClick != null,
                onClick = onClick
            ),
            modifier
        )
    }
    
    /**
     * This and the other as...Icon helpers pass no customizations. The preset is therefore drawn
     * as defined, except for clickable and onClick, which withStyle always sets.
     */
    @Composable
    fun AppInfo.asModernIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(ModernLauncher, onClick, modifier)
    }
    
    @Composable
    fun AppInfo.asFloatingCardIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(FloatingCard, onClick, modifier)
    }
    
    /**
     * asNeonGamingIcon below forwards here, so both helpers draw NeonGaming.
     */
    @Composable
    fun AppInfo.asNeonIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(NeonGaming, onClick, modifier)
    }
    
    @Composable
    fun AppInfo.asCyberpunkIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(Cyberpunk, onClick, modifier)
    }
    
    @Composable
    fun AppInfo.asGlassIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(Glassmorphism, onClick, modifier)
    }
    
    @Composable
    fun AppInfo.asVintageIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(VintagePaper, onClick, modifier)
    }
    
    @Composable
    fun AppInfo.asOrganicIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(OrganicBubble, onClick, modifier)
    }
    
    /**
     * Forwards to asModernIcon rather than calling withStyle directly. It therefore draws
     * ModernLauncher and follows any change made to asModernIcon.
     */
    @Composable
    fun AppInfo.asModernLauncherIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        asModernIcon(onClick, modifier)
    }
    
    /**
     * Forwards to asNeonIcon, so it draws NeonGaming exactly as that helper does.
     */
    @Composable
    fun AppInfo.asNeonGamingIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        asNeonIcon(onClick, modifier)
    }
    
    /**
     * Draws Corporate. There is no as...Icon helper for Executive or CompactList, the other
     * RIGHT-text presets, so those are drawn by calling withStyle directly.
     */
    @Composable
    fun AppInfo.asCorporateIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(Corporate, onClick, modifier)
    }
    
    /**
     * Draws MinimalCircle, one of the presets with showText = false. onClick still sets clickable
     * through withStyle.
     */
    @Composable
    fun AppInfo.asMinimalCircleIcon(onClick: (() -> Unit)? = null, modifier: Modifier = Modifier) {
        withStyle(MinimalCircle, onClick, modifier)
    }
    
    /**
     * Selects the recommendation list in getRecommendedStyles, with one branch per constant. Being
     * nested in the object, it is written AppIconStyles.StyleContext from outside. Its constants
     * do not correspond one to one with the category names used by getStylesByCategory.
     */
    enum class StyleContext {
        LAUNCHER_GRID,
        LIST_VIEW,
        GAMING,
        PROFESSIONAL,
        CREATIVE
    }
}
