package com.welrovan.zgeg.launchers.slot

import com.welrovan.zgeg.core.AppInfo

/**
 * Represents a single spinning wheel on the slot machine
 */
data class SlotWheel(
    val apps: List<AppInfo>,
    val itemHeightDp: Float = 60f
)
