/*
 * Shows a quality score as a large percentage above a one-word rating, both in the same color.
 * Color and rating use the same thresholds of 80, 60 and 40, so each band pairs one color with one
 * word.
 */
package com.welrovan.zgeg.launchers.lasso

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content composable showing quality percentage.
 */
@Composable
fun ColumnScope.QualityScoreContent(qualityScore: Float) {
    // Branches are checked from the top down, so each threshold is an inclusive lower bound: 79.9
    // falls in the 60 band, and anything below 40, including negative values, falls to else.
    val qualityColor = when {
        qualityScore >= 80 -> Color(0xFF00FF00)
        qualityScore >= 60 -> Color(0xFFFFFF00)
        qualityScore >= 40 -> Color(0xFFFFA500)
        else -> Color(0xFFFF0000)
    }

    val qualityText = when {
        qualityScore >= 80 -> "EXCELLENT"
        qualityScore >= 60 -> "GOOD"
        qualityScore >= 40 -> "FAIR"
        else -> "POOR"
    }

    Column(
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // toInt truncates, so the shown number stays in the color's band: 59.7 displays as 59% and
        // FAIR.
        Text(
            text = "${qualityScore.toInt()}%",
            color = qualityColor,
            fontSize = 48.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = qualityText,
            color = qualityColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
