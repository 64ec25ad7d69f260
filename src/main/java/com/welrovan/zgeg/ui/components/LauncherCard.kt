/*
 * Draws one launcher entry as a Compose card: a fixed-height header with an optional banner image,
 * the name, the tagline, an arrow button and, while expanded, a favorite star, with an animated
 * section below it. The card keeps only its own press state. Expansion, favorite status and the
 * entry-animation flag come from the caller, and taps go back out through the three callbacks for
 * the caller to update them. Colors come from the launcher's optional overrides or fall back to
 * theme colors, and switch to white tones when a banner sits behind the text.
 */
package com.welrovan.zgeg.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star as OutlinedStar
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welrovan.zgeg.core.LauncherInfo

@Composable
fun LauncherCard(
    launcherInfo: LauncherInfo,
    isExpanded: Boolean,
    isFavorite: Boolean,
    index: Int,
    hasAnimated: Boolean,
    onCardClick: () -> Unit,
    onInfoClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Local press flag, set while a finger is down by the tap detector below; it drives both the
    // scale animation and the layer shadow.
    var isPressed by remember { mutableStateOf(false) }

    // Shrinks the card to 98% while pressed; the 0.6 damping ratio lets it overshoot slightly when
    // it springs back to 1.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = 500f
        ),
        label = "card_scale"
    )

    // Turns the down-arrow by 180 degrees when expanded so it points up, and back over 200 ms when
    // collapsed.
    val arrowRotation by animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "arrow_rotation"
    )

    // Fades the card in when hasAnimated turns true; each index adds 30 ms of delay, so index 5
    // starts after 150 ms, which staggers a list. If the card is first composed with hasAnimated
    // already true, it starts at 1 with no fade.
    val entryAlpha by animateFloatAsState(
        targetValue = if (hasAnimated) 1f else 0f,
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = index * 30
        ),
        label = "entry_alpha"
    )

    // Slides the card up from 20 pixels below its place, with the same timing and stagger as the
    // fade so both finish together.
    val entryOffsetY by animateFloatAsState(
        targetValue = if (hasAnimated) 0f else 20f,
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = index * 30
        ),
        label = "entry_offset"
    )

    // A launcher-supplied text color overrides the theme's onSurface.
    val effectiveTextColor = launcherInfo.textColor ?: MaterialTheme.colorScheme.onSurface
    // The secondary color is the override at 70% alpha, so an override of white gives white at
    // 0.7; with no override it is the theme's onSurfaceVariant.
    val effectiveSecondaryTextColor = launcherInfo.textColor?.copy(alpha = 0.7f)
        ?: MaterialTheme.colorScheme.onSurfaceVariant

    // One shape is used for the layer clip and the Card, so the clip, the shadow and the container
    // corners line up.
    val cardShape = RoundedCornerShape(LauncherCardDefaults.CORNER_RADIUS)
    // Banner presence selects the white-on-dark palette for every text and icon tint in the
    // header.
    val hasBannerImage = launcherInfo.bannerImageRes != null

    Card(
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer {
                // These values are read inside the graphicsLayer block, so animation frames update
                // the layer without recomposing the card.
                alpha = entryAlpha
                translationY = entryOffsetY
                scaleX = scale
                scaleY = scale
                // Clipping to the card shape keeps scaled content and the layer shadow inside the
                // rounded corners.
                clip = true
                shape = cardShape
                // The shadow is in pixels and drops from 4 to 2 while pressed; the Card's own
                // elevation is 0, so this layer is the only shadow.
                shadowElevation = if (isPressed) 2f else 4f
            }
            .pointerInput(Unit) {
                // onPress holds isPressed true until tryAwaitRelease returns, which it does on
                // both release and cancel, so the press state is always cleared; onTap fires only
                // for a completed tap.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = { onCardClick() }
                )
            },
        shape = cardShape,
        colors = CardDefaults.cardColors(
            containerColor = launcherInfo.cardBackgroundColor
                ?: MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.85f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Stacks the fixed-height header above the expandable section, so expanding grows the card
        // downward.
        Column {
            // Top section with banner and title
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LauncherCardDefaults.CARD_HEIGHT),
                contentAlignment = Alignment.TopStart
            ) {
                // The banner and its darkening gradient are drawn only when a resource is set; the
                // non-null assertion below depends on this check.
                if (hasBannerImage) {
                    // Crop fills the full header width and height, cutting off excess, and is
                    // clipped to the same corner radius as the card.
                    Image(
                        painter = painterResource(launcherInfo.bannerImageRes!!),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(LauncherCardDefaults.CARD_HEIGHT)
                            .clip(RoundedCornerShape(LauncherCardDefaults.CORNER_RADIUS)),
                        contentScale = ContentScale.Crop
                    )

                    // Gradient overlay
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(LauncherCardDefaults.CARD_HEIGHT)
                            .background(
                                brush = Brush.verticalGradient(
                                    colors = listOf(
                                        Color.Black.copy(alpha = 0.3f),
                                        Color.Black.copy(alpha = 0.6f)
                                    )
                                ),
                                shape = RoundedCornerShape(LauncherCardDefaults.CORNER_RADIUS)
                            )
                    )
                }

                // Favorite button (top-right) - only shown when card is expanded
                if (isExpanded) {
                    // The star appears only while expanded and sits in the header's top-right
                    // corner over any banner.
                    IconButton(
                        onClick = onFavoriteClick,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(5.dp)
                            .size(34.dp)
                    ) {
                        // A filled star marks a favorite and an outlined star a non-favorite, and
                        // the spoken description names the action a tap will take.
                        Icon(
                            imageVector = if (isFavorite) Icons.Filled.Star else Icons.Outlined.OutlinedStar,
                            contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                            modifier = Modifier.size(28.dp),
                            tint = if (isFavorite) {
                                Color(0xFFFFD700) // Gold color for filled star
                            } else {
                                // An unfavorited star is translucent white over a banner and the
                                // secondary text color otherwise.
                                if (hasBannerImage) Color.White.copy(alpha = 0.7f) else effectiveSecondaryTextColor
                            }
                        )
                    }
                }

                // Title and tagline at bottom
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomStart)
                        .padding(
                            start = LauncherCardDefaults.CARD_PADDING,
                            end = LauncherCardDefaults.CARD_PADDING,
                            top = LauncherCardDefaults.CARD_PADDING,
                            bottom = LauncherCardDefaults.CARD_PADDING / 2
                        ),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The weight gives the text column all width left after the arrow button, so
                    // long names ellipsize instead of pushing the button off the card.
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        // The name may wrap to two lines before it is cut with an ellipsis.
                        Text(
                            text = launcherInfo.name,
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontWeight = FontWeight.Bold
                            ),
                            color = if (hasBannerImage) Color.White else effectiveTextColor,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The tagline is kept to one italic line, at 80% white over a banner.
                        Text(
                            text = launcherInfo.tagline,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontStyle = FontStyle.Italic
                            ),
                            color = if (hasBannerImage) Color.White.copy(alpha = 0.8f) else effectiveSecondaryTextColor,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // Info button
                    IconButton(
                        onClick = onInfoClick,
                        modifier = Modifier.size(LauncherCardDefaults.INFO_BUTTON_SIZE)
                    ) {
                        // The same down-arrow icon is used in both states; only the animated
                        // rotation shows which way it points.
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowDown,
                            contentDescription = if (isExpanded) "Collapse" else "Expand",
                            tint = if (hasBannerImage) {
                                // Over a banner the arrow is full white when expanded and 70%
                                // white when collapsed.
                                if (isExpanded) Color.White else Color.White.copy(alpha = 0.7f)
                            } else {
                                // Without a banner an expanded arrow takes the theme's primary
                                // color, so the open state stands out.
                                if (isExpanded) MaterialTheme.colorScheme.primary else effectiveSecondaryTextColor
                            },
                            modifier = Modifier.rotate(arrowRotation)
                        )
                    }
                }
            }

            // Expandable content with smooth animation
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(
                    animationSpec = spring(
                        dampingRatio = 0.8f,
                        stiffness = 300f
                    )
                ) + fadeIn(animationSpec = tween(200)),
                exit = shrinkVertically(
                    animationSpec = spring(
                        dampingRatio = 0.8f,
                        stiffness = 300f
                    )
                ) + fadeOut(animationSpec = tween(150))
            ) {
                // The colors are passed already resolved, so the expanded text matches the
                // header's override or theme fallback.
                ExpandedContent(
                    description = launcherInfo.description,
                    explanation = launcherInfo.explanation,
                    textColor = effectiveTextColor,
                    secondaryTextColor = effectiveSecondaryTextColor
                )
            }
        }
    }
}

/**
 * Shows the description always and the explanation only when it has non-blank text, with 8 dp
 * between them.
 */
@Composable
private fun ExpandedContent(
    description: String,
    explanation: String,
    textColor: Color,
    secondaryTextColor: Color,
    modifier: Modifier = Modifier
) {
    // No top padding is applied because the header row already leaves half the card padding below
    // the tagline.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = LauncherCardDefaults.CARD_PADDING,
                end = LauncherCardDefaults.CARD_PADDING,
                bottom = LauncherCardDefaults.CARD_PADDING
            )
    ) {
        // Description
        Text(
            text = description,
            style = MaterialTheme.typography.bodyLarge,
            color = textColor
        )

        // Explanation (if present)
        if (explanation.isNotBlank()) {
            // The spacer is inside the check so an empty explanation leaves no gap under the
            // description.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = explanation,
                style = MaterialTheme.typography.bodySmall,
                color = secondaryTextColor
            )
        }
    }
}

/**
 * Sizes shared by LauncherCard and the selection screen's grid.
 */
object LauncherCardDefaults {
    val CORNER_RADIUS = 16.dp
    /**
     * The header Box, banner image and gradient overlay all use this height, so the collapsed
     * card's height is fixed whatever the text length.
     */
    val CARD_HEIGHT = 120.dp
    /**
     * Applied in full on the sides and at the bottom of the expanded section, and halved below the
     * tagline.
     */
    val CARD_PADDING = 12.dp
    /**
     * Sets the size of the header's arrow button; the star button uses its own 34 dp size.
     */
    val INFO_BUTTON_SIZE = 32.dp
    val CARD_SPACING = 12.dp
}
