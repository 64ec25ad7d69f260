/*
 * Draws an installed app's icon and name in Compose and turns launcher icon drawables into
 * bitmaps, all driven by one AppIconConfig value. AppIcon rasterizes the app's drawable at a pixel
 * size chosen by the quality preset. It then wraps a container in a fixed chain of size, clip,
 * border, background, click, padding, rotation and scale modifiers. It places the image and the
 * label according to textPosition, delegating to AppIconImage and AppText. Presets and applyTheme
 * only build or copy configs, and the AppInfo extensions pass a preset copy with the caller's
 * click handler to AppIcon. No state is shared between calls; every composition works from the
 * config it receives.
 */
package com.welrovan.zgeg.core

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap

/**
 * ═══════════════════════════════════════════════════════════════════════════════
 * APP ICON UTILITIES - Lossless Icon Display System
 * Provides quality-preserving icon extraction and display functions
 * ═══════════════════════════════════════════════════════════════════════════════
 */
object AppIconUtils {

    /**
     * Each bitmap routine here multiplies the icon size by multiplier to get the raster size in
     * pixels, so the preset controls sharpness but not the drawn size, which iconSize fixes. For
     * example, a 64 dp icon gives 32 px at LOW, 64 at MEDIUM, 96 at HIGH and 128 at ULTRA.
     */
    enum class IconQuality(val multiplier: Float, val description: String) {
        LOW(0.5f, "Pixelated, retro feel"),
        MEDIUM(1.0f, "Standard quality"),
        HIGH(1.5f, "Crisp and clear"),
        ULTRA(2.0f, "Maximum detail"),
        /**
         * The multiplier of 0 is never applied: getAppIconBitmap, AppIcon and rememberIconBitmap
         * each test for ADAPTIVE before multiplying and compute a size from their own rule
         * instead.
         */
        ADAPTIVE(0f, "Adapts to screen density")
    }

    /**
     * iconShape clips only the image, in AppIconImage and IconImageFromBitmap, while maskShape and
     * backgroundShape clip the whole container in AppIcon. A round icon on a square plate
     * therefore needs only CIRCLE here, with backgroundShape left null.
     */
    enum class IconShape {
        CIRCLE,           // Circle
        ROUNDED,          // Rounded corners
        SQUARE,           // Square
        SQUIRCLE,         // Square with rounded corners (iOS style)
        HEXAGON,          // Hexagon
        DIAMOND,          // Diamond
        STAR,             // Star
        CUSTOM            // Custom
    }

    /**
     * AppIcon maps OVERLAY_* values to a Box that stacks the label over the image, TOP and BOTTOM
     * to a Column, and LEFT and RIGHT to a Row. FLOATING_* values use a Column with the label
     * inside a white pill. NONE draws the image alone even when showText is true.
     */
    enum class TextPosition {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        OVERLAY_BOTTOM,
        OVERLAY_TOP,
        OVERLAY_CENTER,
        OVERLAY_LEFT,
        OVERLAY_RIGHT,
        FLOATING_ABOVE,
        FLOATING_BELOW,
        NONE                    }

    // ========== Animation options ==========
    enum class AnimationType {
        NONE,
        SCALE,            // Grow/shrink
        ROTATION,         // Rotate
        BOUNCE,           // Bounce
        PULSE,            // Pulse
        SHAKE,            // Shake
        GLOW             // Glow
    }

    /**
     * Precedence rules inside AppIcon: a non-null borderGradient beats borderColor and a non-null
     * backgroundGradient beats backgroundColor. totalSize null lets the container wrap its
     * content. backgroundShape shapes the border, clips the background and also serves as the icon
     * clip for IconShape.CUSTOM. iconRotation and iconScale transform the whole icon-and-label
     * layout, not the image alone. Because onClick and onLongClick are lambdas, two configs with
     * different handler instances are unequal even when every visual field matches.
     */
    data class AppIconConfig(
        val iconSize: Dp = 64.dp,
        val iconQuality: IconQuality = IconQuality.HIGH,
        val iconShape: IconShape = IconShape.ROUNDED,
        val iconCornerRadius: Dp = 8.dp,
        val iconRotation: Float = 0f,        val iconScale: Float = 1f,
        val iconTint: Color? = null,
        val iconContentScale: ContentScale = ContentScale.Fit,
        val showText: Boolean = true,
        val textPosition: TextPosition = TextPosition.BOTTOM,
        val textSize: TextUnit = 13.sp,
        val textColor: Color = Color.Unspecified, val textStyle: TextStyle? = null,
        val textWeight: FontWeight = FontWeight.Normal,
        val textMaxLines: Int = 2,
        val textAlign: TextAlign = TextAlign.Center,
        val textLetterSpacing: TextUnit = TextUnit.Unspecified,
        val textShadowOffset: Dp = 1.dp,
        val textMaxChars: Int = 0,
        val spacing: Dp = 4.dp,
        val textPadding: Dp = 0.dp,         val textOffset: Dp = 0.dp,          val textOffsetX: Dp = 0.dp,         val textOffsetY: Dp = 0.dp,         val totalSize: Dp? = null,
        val showIcon: Boolean = true,
        val backgroundShape: Shape? = null,
        val backgroundColor: Color = Color.Transparent,         val backgroundGradient: androidx.compose.ui.graphics.Brush? = null,
        val borderWidth: Dp = 0.dp,
        val borderColor: Color = Color.Transparent,
        val borderGradient: androidx.compose.ui.graphics.Brush? = null,
        val maskShape: Shape? = null, val padding: Dp = 0.dp,         val overlayColor: Color? = null, val overlayAlpha: Float = 0.5f,         val textShadowColor: Color? = null, val textBackgroundShape: Shape? = null, val textBackgroundColor: Color = Color.Transparent,         val textAutoSize: Boolean = false,         val textMinSize: TextUnit = 8.sp,         val textMaxSize: TextUnit = 24.sp,         val shadowElevation: Dp = 0.dp,         val shadowRadius: Dp = 0.dp,         val shadowOffsetX: Dp = 0.dp,         val shadowOffsetY: Dp = 0.dp,         val brightness: Float = 1.0f,
        val contrast: Float = 1.0f,
        val saturation: Float = 1.0f,
        val grayscale: Boolean = false,
        val colorFilterOverlay: Color? = null,         val colorFilterBlend: androidx.compose.ui.graphics.BlendMode = androidx.compose.ui.graphics.BlendMode.SrcOver,         val maskRadius: Dp = 0.dp,         val maskVertices: Int = 6,
        val maskRotation: Float = 0f,
        val shadowColor: Color? = null,
        val shadowOffset: Dp = 0.dp,
        val elevation: Dp = 0.dp,
        val animationEnabled: Boolean = false,
        val pressScale: Float = 0.95f,
        val animationDuration: Int = 150,
        val contentDescription: String? = null,
        val semanticsRole: String? = null,
        val hapticFeedback: Boolean = true,
        val blurRadius: Dp = 0.dp,
        val clipToBounds: Boolean = true,
        val clickable: Boolean = true,
        val onClick: (() -> Unit)? = null,
        val onLongClick: (() -> Unit)? = null,
        val borderShape: Shape? = null,         val allowImageOverflow: Boolean = false,         val overflowOffsetX: Dp = 0.dp,
        val overflowOffsetY: Dp = 0.dp,
        val hoverEffect: Boolean = false,         val hoverScale: Float = 1.1f,         val hoverAlpha: Float = 1.0f,         val hoverRotation: Float = 0f,         val hoverTranslationY: Dp = 0.dp,         val pulseEffect: Boolean = false,         val pulseMinScale: Float = 0.95f,         val pulseMaxScale: Float = 1.05f,         val rotateEffect: Boolean = false,         val rotateSpeed: Float = 1f,       )

    /**
     * Extract bitmap from app icon with specified quality multiplier
     * Uses adaptive sizing for ADAPTIVE quality
     *
     * @param packageName Package name of the app
     * @param context Application context
     * @param baseSize Base size in pixels for the icon
     * @param quality Quality level (multiplier for resolution)
     * @return ImageBitmap or null if extraction fails
     */
    fun getAppIconBitmap(
        packageName: String,
        context: Context,
        baseSize: Int = 192,
        quality: IconQuality = IconQuality.HIGH
    ): ImageBitmap? {
        // Looks the icon up through the PackageManager, derives a square pixel size from quality
        // and baseSize, and rasterizes the drawable at that size. Any exception along the way
        // turns into a null result.
        return try {
            val packageManager = context.packageManager
            // Throws PackageManager.NameNotFoundException when no app with this package name is
            // installed; the catch below turns that into null.
            val drawable = packageManager.getApplicationIcon(packageName)

                    // Calculate final size with quality multiplier
            val finalSize = when (quality) {
                // Scales by screen density, doubles the result and caps it at 512 px. On a 2.75
                // density screen with the 192 default, the steps are 192 × 2.75 = 528, then 1056,
                // then 512 after the cap; at density 1 the result is 384.
                IconQuality.ADAPTIVE -> {
                                val metrics = context.resources.displayMetrics
                    val adaptiveBase = (baseSize * metrics.density).toInt()
                    (adaptiveBase * 2).coerceAtMost(512)                           }
                else -> (baseSize * quality.multiplier).toInt()
            }

                    // toBitmap draws the drawable into a finalSize × finalSize square, so it is
                    // stretched to fill both sides. A size that truncates to 0, such as baseSize 1
                    // at LOW (0.5 → 0), makes bitmap creation throw, and the catch returns null.
                    val bitmap = drawable.toBitmap(
                width = finalSize,
                height = finalSize
                    )
            bitmap.asImageBitmap()
        } catch (_: Exception) {
            // Null covers every failure alike: a missing package, an invalid size or a drawing
            // error. Callers cannot tell these cases apart from the result.
            null
        }
    }

    /**
     * High-quality app icon with configurable text placement
     * Lossless and quality-preserving icon display
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun AppIcon(
        app: AppInfo,
        config: AppIconConfig = AppIconConfig(),
        modifier: Modifier = Modifier
    ) {
        // A null app.icon leaves iconBitmap null, and AppIconImage then draws nothing, so only the
        // label and container remain. The bitmap is rebuilt on every recomposition of this
        // function.
        val iconBitmap = app.icon?.let { drawable ->
                    val iconSizeDp = config.iconSize.value
            // ADAPTIVE multiplies by the current density and doubles the result, with no cap. A 64
            // dp icon at density 3 gives 64 × 3 × 2 = 384 px. The other presets multiply the dp
            // number directly without density, so 64 dp at HIGH gives 96 px on any screen.
            val size = if (config.iconQuality == IconQuality.ADAPTIVE) {
                        (iconSizeDp * LocalDensity.current.density * 2).toInt()
            } else {
                        (iconSizeDp * config.iconQuality.multiplier).toInt()
            }
            drawable.toBitmap(size, size).asImageBitmap()
        }

            // Modifier order matters from here on: each step wraps the next, so the size is fixed
            // first and everything below it draws inside that box.
            val baseModifier = if (config.totalSize != null) {
            modifier.size(config.totalSize)
        } else {
            modifier.wrapContentSize()
        }
            // maskShape clips everything drawn after it, including the border, background, image
            // and label.
            val clipModifier = if (config.maskShape != null) {
            baseModifier.clip(config.maskShape)
        } else {
            baseModifier
        }
            // A border is drawn only when borderWidth is above 0 dp, so setting a color or
            // gradient alone shows nothing. Its outline follows backgroundShape, falling back to a
            // square corner shape, so the border and the background plate share one outline.
            val borderModifier = if (config.borderWidth > 0.dp) {
            if (config.borderGradient != null) {
                clipModifier.border(
                    config.borderWidth, 
                    config.borderGradient,
                    config.backgroundShape ?: RoundedCornerShape(0.dp)
                )
            } else {
                clipModifier.border(
                    config.borderWidth, 
                    config.borderColor,
                    config.backgroundShape ?: RoundedCornerShape(0.dp)
                )
            }
        } else {
            clipModifier
        }
            // This clip comes after the border, so it trims the background and the content but not
            // the border stroke. The border remains whole around the shape.
            val backgroundClipModifier = if (config.backgroundShape != null) {
            borderModifier.clip(config.backgroundShape)
        } else {
            borderModifier
        }

        // The background fills the area clipped by backgroundShape. With neither a gradient nor a
        // color set, the transparent default is drawn, which is invisible.
        val backgroundModifier = if (config.backgroundGradient != null) {
            backgroundClipModifier.background(config.backgroundGradient)
        } else {
            backgroundClipModifier.background(config.backgroundColor)
        }

        // The element is clickable only when clickable is true and at least one handler is set. A
        // tap runs onClick and a long press runs onLongClick.
        val clickModifier = if (config.clickable && (config.onClick != null || config.onLongClick != null)) {
            // The tap lambda uses a safe call, so a config with only onLongClick still reacts to
            // taps, but a tap then runs nothing. onLongClick is passed as is, and a null value
            // disables long-press detection.
            backgroundModifier.combinedClickable(onLongClick = config.onLongClick) {
                config.onClick?.invoke()
            }
        } else {
            backgroundModifier
        }

        // Padding comes after the background and click modifiers, so the plate and the touch area
        // both include the padded margin around the content.
        val paddingModifier = clickModifier.padding(config.padding)

        // Rotation is applied inside the padding, so the background and border stay upright while
        // the image and label turn together.
        val rotationModifier = if (config.iconRotation != 0f) {
            paddingModifier.rotate(config.iconRotation)
        } else {
            paddingModifier
        }

        // Like rotation, scaling affects only the inner content and not the plate. A value of 1
        // skips the extra modifier.
        val transformModifier = if (config.iconScale != 1f) {
            rotationModifier.scale(config.iconScale)
        } else {
            rotationModifier
        }

        // Every layout below receives the same transformModifier, so the container styling is
        // identical for every text position and only the placement of the image and label differs.
        when (config.textPosition) {
            TextPosition.OVERLAY_BOTTOM,
            TextPosition.OVERLAY_TOP,
            TextPosition.OVERLAY_CENTER,
            TextPosition.OVERLAY_LEFT,
            TextPosition.OVERLAY_RIGHT -> {
                // The image is emitted first and the label second, so the label draws on top. The
                // else alignment branch cannot be reached, because the outer when already limits
                // textPosition to the five overlay values.
                Box(
                    modifier = transformModifier,
                    contentAlignment = when (config.textPosition) {
                        TextPosition.OVERLAY_BOTTOM -> Alignment.BottomCenter
                        TextPosition.OVERLAY_TOP -> Alignment.TopCenter
                        TextPosition.OVERLAY_CENTER -> Alignment.Center
                        TextPosition.OVERLAY_LEFT -> Alignment.CenterStart
                        TextPosition.OVERLAY_RIGHT -> Alignment.CenterEnd
                        else -> Alignment.BottomCenter
                    }
                ) {
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                    if (config.showText) {
                        // The label's backing is set here on a copy, so overlay text always gets a
                        // rounded backing even though the caller's textBackground settings are
                        // ignored. A null textShadowColor yields 70% black, and a set
                        // textShadowColor becomes the backing color.
                        val overlayConfig = config.copy(
                            textBackgroundColor = config.textShadowColor ?: Color.Black.copy(alpha = 0.7f),
                            textBackgroundShape = RoundedCornerShape(4.dp)
                        )
                        AppText(app.name, overlayConfig)
                    }
                    // The tint layer is emitted last and matches the Box's size, so it covers both
                    // the image and the label. Its alpha is replaced by overlayAlpha, which is 0.5
                    // by default, whatever alpha overlayColor carried.
                    if (config.overlayColor != null) {
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(config.overlayColor.copy(alpha = config.overlayAlpha))
                        )
                    }
                }
            }

            // The spacer is emitted only with the label, so with showText false no gap sits above
            // the image.
            TextPosition.TOP -> {
                Column(
                    modifier = transformModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (config.showText) {
                        AppText(app.name, config)
                        Spacer(modifier = Modifier.height(config.spacing))
                    }
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                }
            }
            // Mirrors TOP: the gap is added only when a label follows the image, so an icon-only
            // cell has no trailing space.
            TextPosition.BOTTOM -> {
                Column(
                    modifier = transformModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                    if (config.showText) {
                        Spacer(modifier = Modifier.height(config.spacing))
                        AppText(app.name, config)
                    }
                }
            }

            // Horizontal version of TOP; spacing becomes a width placed between the label and the
            // image.
            TextPosition.LEFT -> {
                Row(
                    modifier = transformModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (config.showText) {
                        AppText(app.name, config)
                        Spacer(modifier = Modifier.width(config.spacing))
                    }
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                }
            }

            // Horizontal version of BOTTOM, used by the LIST_ITEM and CORPORATE_PREMIUM presets;
            // the label starts spacing dp to the right of the image.
            TextPosition.RIGHT -> {
                Row(
                    modifier = transformModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                    if (config.showText) {
                        Spacer(modifier = Modifier.width(config.spacing))
                        AppText(app.name, config)
                    }
                }
            }

            // The label sits inside its own white 90% pill with 8 dp by 4 dp inner padding,
            // separate from any textBackground settings.
            TextPosition.FLOATING_ABOVE -> {
                Column(
                    modifier = transformModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (config.showText) {
                        // offset shifts the pill's drawing 4 dp upward without changing its layout
                        // size, so the space reserved above the image does not shrink and the pill
                        // can extend past the container's top edge.
                        val textModifier = Modifier
                            .offset(y = (-4).dp)
                            .background(
                                Color.White.copy(alpha = 0.9f),
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp)

                        Box(
                            modifier = textModifier,
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Clearing textBackgroundColor stops AppText from painting a second
                            // background inside the pill; textBackgroundShape stays as configured.
                            AppText(
                                app.name,
                                config.copy(
                                    textBackgroundColor = Color.Transparent
                                )
                            )
                        }
                        Spacer(modifier = Modifier.height(config.spacing))
                    }
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                }
            }

            // Mirrors FLOATING_ABOVE: the spacer comes before the pill, and the pill is shifted 4
            // dp downward, away from the image.
            TextPosition.FLOATING_BELOW -> {
                Column(
                    modifier = transformModifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                    if (config.showText) {
                        Spacer(modifier = Modifier.height(config.spacing))
                        val textModifier = Modifier
                            .offset(y = 4.dp)
                            .background(
                                Color.White.copy(alpha = 0.9f),
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 4.dp)

                        Box(
                            modifier = textModifier,
                            contentAlignment = Alignment.TopStart
                        ) {
                            AppText(
                                app.name,
                                config.copy(
                                    textBackgroundColor = Color.Transparent
                                )
                            )
                        }
                    }
                }
            }

            // Only the image is drawn here; showText is not consulted. With showIcon also false,
            // the Box shows just the styled, empty container.
            TextPosition.NONE -> {
                Box(
                    modifier = transformModifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    if (config.showIcon) {
                        AppIconImage(iconBitmap, app.name, config)
                    }
                }
            }
        }
    }

    /**
     * Remembers an ImageBitmap with quality control based on multiplier
     */
    @Composable
    fun rememberIconBitmap(
        app: AppInfo,
        size: Dp,
        quality: IconQuality = IconQuality.MEDIUM
    ): ImageBitmap? {
        // ADAPTIVE renders at twice the size; the other presets scale by their multiplier
        val res = if (quality == IconQuality.ADAPTIVE) {
            (2 * size.value).toInt()
        } else {
            (quality.multiplier * size.value).toInt()
        }
        
        // The bitmap is rebuilt only when the package name, size or quality changes. res is
        // computed before this block from those same inputs, so the cached value and the keys
        // always match. A null icon gives null.
        return remember(app.packageName, size, quality) {
            app.icon?.toBitmap(res, res)?.asImageBitmap()
        }
    }
    
    /**
     * Displays an ImageBitmap styled by the config's shape, tint and content scale
     */
    @Composable
    fun IconImageFromBitmap(
        bitmap: ImageBitmap,
        contentDescription: String?,
        config: AppIconConfig = AppIconConfig(),
        modifier: Modifier = Modifier
    ) {
        // Apply modifications based on config
        val finalModifier = when (config.iconShape) {
            IconShape.CIRCLE -> modifier.clip(CircleShape)
            IconShape.ROUNDED -> modifier.clip(RoundedCornerShape(config.iconCornerRadius))
            IconShape.SQUARE -> modifier
            // The int argument is a percentage: each corner's radius is 22% of the shorter side,
            // so a 60 dp square gets about 13.2 dp corners.
            IconShape.SQUIRCLE -> modifier.clip(RoundedCornerShape(22))
            IconShape.HEXAGON -> modifier.clip(createHexagonShape())
            IconShape.DIAMOND -> modifier.clip(createDiamondShape())
            IconShape.STAR -> modifier.clip(createStarShape())
            // CUSTOM reuses backgroundShape as the image clip; when that is null the image keeps
            // its square bounds.
            IconShape.CUSTOM -> config.backgroundShape?.let { modifier.clip(it) } ?: modifier
        }
        
        // No size is set here, so the caller's modifier and the bitmap's own size decide the drawn
        // size. A non-null config.contentDescription replaces the contentDescription argument.
        Image(
            bitmap = bitmap,
            contentDescription = config.contentDescription ?: contentDescription,
            modifier = finalModifier,
            contentScale = config.iconContentScale,
    
            colorFilter = config.iconTint?.let { ColorFilter.tint(it) }
        )
    }
    
    /**
     * App icon without text - just the image with customization options
     */
    @Composable
    private fun AppIconImage(
        iconBitmap: ImageBitmap?,
        contentDescription: String?,
        config: AppIconConfig
    ) {
        // A null bitmap emits nothing at all, not even an empty slot, so the enclosing Column or
        // Row lays out the label alone.
        iconBitmap?.let { bitmap ->
            // Apply modifications based on config
            val finalModifier = when (config.iconShape) {
                // Every branch fixes the image to iconSize before clipping, so the drawn size
                // never depends on the bitmap's pixel size, which the quality preset chose. A
                // tint, if set, uses ColorFilter.tint with its default blend mode, which recolors
                // every opaque pixel to that color and keeps only the alpha.
                IconShape.CIRCLE -> Modifier.size(config.iconSize).clip(CircleShape)
                IconShape.ROUNDED -> Modifier.size(config.iconSize).clip(RoundedCornerShape(config.iconCornerRadius))
                IconShape.SQUARE -> Modifier.size(config.iconSize)
                IconShape.SQUIRCLE -> Modifier.size(config.iconSize).clip(RoundedCornerShape(22))
                IconShape.HEXAGON -> Modifier.size(config.iconSize).clip(createHexagonShape())
                IconShape.DIAMOND -> Modifier.size(config.iconSize).clip(createDiamondShape())
                IconShape.STAR -> Modifier.size(config.iconSize).clip(createStarShape())
                IconShape.CUSTOM -> config.backgroundShape?.let { Modifier.size(config.iconSize).clip(it) } ?: Modifier.size(config.iconSize)
            }
            
            Image(
                bitmap = bitmap,
                contentDescription = config.contentDescription ?: contentDescription,
                modifier = finalModifier,
                contentScale = config.iconContentScale,

                colorFilter = config.iconTint?.let { ColorFilter.tint(it) }
            )
        }
    }
    
    /**
     * Just the text part with custom styling applied to container
     */
    @Composable
    private fun AppText(
        text: String,
        config: AppIconConfig
    ) {
        // The modifier order is clip, then background, then 2 dp padding, so the backing color
        // fills the clipped shape and the text is inset 2 dp inside it. Lines past textMaxLines
        // are cut off with an ellipsis. An unspecified textColor lets Text pick its color from the
        // surrounding style.
        Text(
            text = text,
            modifier = if (config.textBackgroundShape != null) {
                Modifier.clip(config.textBackgroundShape)
            } else {
                Modifier
            }.background(config.textBackgroundColor).padding(2.dp),
            color = config.textColor,
            fontSize = config.textSize,
            fontWeight = config.textWeight,
            textAlign = config.textAlign,
            maxLines = config.textMaxLines,
            overflow = TextOverflow.Ellipsis,
            letterSpacing = config.textLetterSpacing
        )
    }
    
    private fun createHexagonShape(): Shape = RoundedCornerShape(8.dp)
    
    private fun createDiamondShape(): Shape = RoundedCornerShape(8.dp)
    
    private fun createStarShape(): Shape = RoundedCornerShape(8.dp)
    
    /**
     * Convenience extension to convert AppInfo to Compose UI element
     */
    @Composable
    fun AppInfo.toIconComposable(
        config: AppIconConfig = AppIconConfig(),
        modifier: Modifier = Modifier
    ) {
        // Passes the receiver and both arguments straight to AppIcon, with no preset or changes
        // applied.
        AppIcon(this, config, modifier)
    }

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
        // clickable follows onClick, so an icon built without a callback is not clickable, and
        // any click handler in the preset is replaced with null.
        AppIcon(
            app = this,
            config = Presets.LAUNCHER_GRID.copy(
                onClick = onClick,
                clickable = onClick != null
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
        // Same pattern as the grid icon but with LIST_ITEM, whose RIGHT text position puts the app
        // name beside a 40 dp image.
        AppIcon(
            app = this,
            config = Presets.LIST_ITEM.copy(
                onClick = onClick,
                clickable = onClick != null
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
        // Uses GAMING_NEON, so the name is overlaid at the bottom of the icon on the 70% black
        // backing AppIcon adds for overlays, since the preset leaves textShadowColor null.
        AppIcon(
            app = this,
            config = Presets.GAMING_NEON.copy(
                onClick = onClick,
                clickable = onClick != null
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
        // Uses CORPORATE_PREMIUM: a 48 dp image with the name to its right on an opaque white,
        // bordered plate. A null onClick makes the element not clickable.
        AppIcon(
            app = this,
            config = Presets.CORPORATE_PREMIUM.copy(
                onClick = onClick,
                clickable = onClick != null
            ),
            modifier = modifier
        )
    }

    /**
     * Aplicar themes a configuraci√≥n existente
     */
    fun AppIconConfig.applyTheme(theme: ThemeVariant): AppIconConfig {
        // Returns a copy with only the listed fields replaced, so the receiver is left as it was
        // and every other setting carries over.
        return when (theme) {
            ThemeVariant.LIGHT -> copy(
                backgroundColor = Color.White.copy(alpha = 0.9f),
                borderColor = Color.Gray.copy(alpha = 0.3f),
                textColor = Color.Black
            )

            // Only borderColor changes, not borderWidth, so a border appears only if the receiver
            // already had a width above 0 dp.
            ThemeVariant.DARK -> copy(
                backgroundColor = Color.Black.copy(alpha = 0.8f),
                borderColor = Color.White.copy(alpha = 0.2f),
                textColor = Color.White
            )

            // The only theme that sets borderWidth, so it draws a 2 dp white border even on
            // configs that had none.
            ThemeVariant.HIGH_CONTRAST -> copy(
                backgroundColor = Color.Black,
                borderColor = Color.White,
                borderWidth = 2.dp,
                textColor = Color.White
            )

            // A gradient takes precedence over backgroundColor in AppIcon, so this replaces any
            // plain background color while keeping its value in the copy. With no center or radius
            // given, the radial gradient is centered in the drawn area.
            ThemeVariant.COLORFUL -> copy(
                backgroundGradient = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF6A4C93),
                        Color(0xFF4A90E2),
                        Color(0xFF50C878)
                    )
                ),
                textColor = Color.White
            )

            // iconTint recolors the whole image to gray, so icon artwork keeps only its
            // silhouette.
            ThemeVariant.MONOCHROME -> copy(
                backgroundColor = Color.Gray.copy(alpha = 0.3f),
                iconTint = Color.Gray,
                textColor = Color.Black
            )

            // AUTO deja la configuración sin cambios
            else -> this
        }
    }

    /**
     * Ready-made icon configurations.
     */
    object Presets {
        // This preset repeats many AppIconConfig defaults explicitly, so editing those defaults
        // will not change it.
        val LAUNCHER_GRID = AppIconConfig(
            iconSize = 60.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 16.dp,
            textPosition = TextPosition.BOTTOM,
            textSize = 12.sp,
            textWeight = FontWeight.Medium,
            textMaxLines = 2,
            spacing = 8.dp,
            padding = 6.dp,
            backgroundColor = Color.Black.copy(alpha = 0.1f),
            backgroundShape = RoundedCornerShape(20.dp),
            borderWidth = 1.dp,
            borderColor = Color.White.copy(alpha = 0.1f)
        )

        // The border settings are not overridden, so the default 0 dp border leaves it unbordered.
        val LIST_ITEM = AppIconConfig(
            iconSize = 40.dp,
            iconQuality = IconQuality.MEDIUM,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 10.dp,
            textPosition = TextPosition.RIGHT,
            textSize = 16.sp,
            textMaxLines = 1,
            spacing = 16.dp,
            padding = 4.dp,
            backgroundShape = RoundedCornerShape(8.dp),
            backgroundColor = Color.White.copy(alpha = 0.05f)
        )

        // iconShape and backgroundShape are separate fields, so a circular look needs both to be
        // set, as here. The default 8 dp corner radius and the default 0 dp border still carry
        // over.
        val MINIMAL_CIRCLE = AppIconConfig(
            iconSize = 48.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.CIRCLE,
            showText = false,
            textPosition = TextPosition.NONE,
            backgroundColor = Color.White.copy(alpha = 0.08f),
            backgroundShape = CircleShape,
            padding = 8.dp,
            elevation = 2.dp
        )

        // Without startY and endY, verticalGradient spans the whole drawn height, from transparent
        // at the top to 70% black at the bottom. The default transparent backgroundColor and the
        // null backgroundShape are kept alongside it.
        val OVERLAY_TEXT = AppIconConfig(
            iconSize = 64.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 12.dp,
            textPosition = TextPosition.OVERLAY_BOTTOM,
            textSize = 11.sp,
            textColor = Color.White,
            textMaxLines = 1,
            backgroundGradient = Brush.verticalGradient(
                listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f))
            )
        )

        /**
         * With ULTRA quality the 96 dp image is rasterized at 96 × 2 = 192 px. The 28 dp
         * background corners are larger than the 24 dp icon corners, so the plate's rounding stays
         * ahead of the image's within the 12 dp padding.
         */
        val HERO_DISPLAY = AppIconConfig(
            iconSize = 96.dp,
            iconQuality = IconQuality.ULTRA,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 24.dp,
            textPosition = TextPosition.BOTTOM,
            textSize = 18.sp,
            textWeight = FontWeight.Medium,
            spacing = 16.dp,
            padding = 12.dp,
            elevation = 8.dp,
            borderWidth = 2.dp,
            borderColor = Color.White.copy(alpha = 0.2f),
            backgroundColor = Color.Black.copy(alpha = 0.1f),
            backgroundShape = RoundedCornerShape(28.dp)
        )

        /**
         * Text overlaps the image at the bottom, and the 2 dp border uses the same green as the
         * label at half opacity. ULTRA renders the 72 dp image at 144 px.
         */
        val GAMING_NEON = AppIconConfig(
            iconSize = 72.dp,
            iconQuality = IconQuality.ULTRA,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 16.dp,
            textPosition = TextPosition.OVERLAY_BOTTOM,
            textSize = 10.sp,
            textColor = Color(0xFF00FF88),
            textWeight = FontWeight.Bold,
            backgroundColor = Color(0xFF0D1117).copy(alpha = 0.9f),
            backgroundShape = RoundedCornerShape(20.dp),
            borderWidth = 2.dp,
            borderColor = Color(0xFF00FF88).copy(alpha = 0.5f),
            shadowColor = Color(0xFF00FF88),
            shadowRadius = 8.dp
        )

        // textColor is set to a fixed dark tone instead of the default Color.Unspecified. The
        // background is opaque white rather than the default transparent.
        val CORPORATE_PREMIUM = AppIconConfig(
            iconSize = 48.dp,
            iconQuality = IconQuality.HIGH,
            iconShape = IconShape.ROUNDED,
            iconCornerRadius = 12.dp,
            textPosition = TextPosition.RIGHT,
            textSize = 16.sp,
            textColor = Color(0xFF2E3440),
            textWeight = FontWeight.Medium,
            spacing = 16.dp,
            backgroundColor = Color.White,
            backgroundShape = RoundedCornerShape(8.dp),
            borderWidth = 1.dp,
            borderColor = Color(0xFFE0E0E0),
            elevation = 4.dp
        )
    }

    /**
     * Theme variants for the app icons.
     */
    enum class ThemeVariant {
        /**
         * applyTheme has no branch of its own for AUTO; it reaches the else case and the config
         * comes back unchanged.
         */
        LIGHT,
        DARK,
        AUTO,
        HIGH_CONTRAST,
        COLORFUL,
        MONOCHROME
    }
}
