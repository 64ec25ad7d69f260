package com.welrovan.zgeg.launchers.lasso

import androidx.compose.ui.geometry.Offset

/**
 * Comparator ordering candidates by the second element of each triple.
 */
class DetectCircleWithDebugComparator : Comparator<Triple<List<Offset>, Float, Float>> {
    override fun compare(a: Triple<List<Offset>, Float, Float>, b: Triple<List<Offset>, Float, Float>): Int {
        // Sorts ascending by the second value only, so triples with equal seconds compare as
        // equal.
        return compareValues(a.second, b.second)
    }
}
