package com.welrovan.zgeg.core

import android.graphics.drawable.Drawable

/**
 * Data class representing an installed app
 */
data class AppInfo(
    val name: String,
    val packageName: String,
    val className: String,
    val icon: Drawable?
)
