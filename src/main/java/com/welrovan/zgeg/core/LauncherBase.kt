/*
 * Contract for a launcher: only LauncherUI is required, while config, setup, cleanup and the key
 * hooks default to no-ops or false.
 */
package com.welrovan.zgeg.core

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

interface LauncherBase {
    val config: LauncherConfig get() = LauncherConfig()
    
    @Composable
    fun LauncherUI()
    
    fun initialize(activity: ComponentActivity) {}
    
    fun cleanup() {}
    
    fun onBackPressed(): Boolean = false
    fun onVolumeKeyPressed(keyCode: Int): Boolean = false
}
