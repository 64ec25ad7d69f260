/*
 * Keeps an in-memory list of the device's launchable apps in a singleton and publishes that list,
 * a loading flag and an initialized flag as state flows. initialize loads the list once, while
 * refresh reloads it every time it is called. Both run the package query on the IO dispatcher and
 * clear the loading flag in a finally block. loadAllApps queries launcher activities, drops
 * system-flagged packages not on an allowlist, and sorts the result by lowercased name. getApps
 * and getRandomApp read the latest snapshot without loading anything.
 */
package com.welrovan.zgeg.core

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

object AppRepository {
    
    private val _apps = MutableStateFlow<List<AppInfo>>(emptyList())
    val apps: StateFlow<List<AppInfo>> = _apps.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()
    
    suspend fun initialize(context: Context) {
        // Once a load has succeeded this returns at once; a load that throws leaves the flag
        // false, so a later call tries again.
        if (_isInitialized.value) return
        
        _isLoading.value = true
        
        try {
            val allApps = withContext(Dispatchers.IO) {
                loadAllApps(context)
            }
            
            _apps.value = allApps
            // Set only after the list is assigned, so an observer that sees true also finds the
            // apps in place.
            _isInitialized.value = true
            
        } finally {
            // Clears the flag even when loadAllApps throws; the exception still reaches the
            // caller.
            _isLoading.value = false
        }
    }
    
    fun getApps(): List<AppInfo> {
        return _apps.value
    }
    
    fun getRandomApp(): AppInfo? {
        val currentApps = _apps.value
        return if (currentApps.isNotEmpty()) {
            // random() throws on an empty list, which is why the emptiness check comes first.
            currentApps.random()
        } else {
            null
        }
    }
    
    /**
     * Neither checks nor sets the initialized flag, so calling refresh before initialize leaves
     * the flag false and initialize will load again.
     */
    suspend fun refresh(context: Context) {
        _isLoading.value = true
        
        try {
            val allApps = withContext(Dispatchers.IO) {
                loadAllApps(context)
            }
            
            _apps.value = allApps
        } finally {
            _isLoading.value = false
        }
    }
    
    private fun loadAllApps(context: Context): List<AppInfo> {
        val packageManager = context.packageManager
        
        // Get all apps with LAUNCHER category
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        
        // Returns one entry per launcher activity, so a package with two launcher activities gives
        // two AppInfo items that share a packageName but differ in className.
        val resolveInfoList: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        
        val appList = mutableListOf<AppInfo>()
        
        for (resolveInfo in resolveInfoList) {
            try {
                val packageName = resolveInfo.activityInfo.packageName
                val className = resolveInfo.activityInfo.name
                
                // Get application info
                val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                
                // Filter out system apps unless they're specifically user apps
                if (isSystemApp(applicationInfo) && !isUserApp(packageName)) {
                    // An app is kept if FLAG_SYSTEM is unset, or if its package name is in
                    // isUserApp's set; for example, a system-flagged "com.android.settings" is
                    // still kept.
                    continue
                }
                
                // Get app name
                val appName = packageManager.getApplicationLabel(applicationInfo).toString()
                
                // Get icon
                val icon = try {
                    // A failed icon load keeps the app with a null icon, while any other exception
                    // skips the whole entry through the outer catch.
                    resolveInfo.loadIcon(packageManager)
                } catch (e: Exception) {
                    null
                }
                
                val appInfo = AppInfo(
                    name = appName,
                    packageName = packageName,
                    className = className,
                    icon = icon
                )
                
                appList.add(appInfo)
                
            } catch (e: Exception) {
                // Skip problematic apps
                continue
            }
        }
        
        // Sort by name for consistent ordering
        return appList.sortedBy { it.name.lowercase() }
    }
    
    private fun isSystemApp(applicationInfo: ApplicationInfo): Boolean {
        // A nonzero result of the bitwise and means the system bit is set, whatever other flags
        // are also present.
        return (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }
    
    private fun isUserApp(packageName: String): Boolean {
        // List of system apps that users typically want to see
        val userSystemApps = setOf(
            "com.android.settings",
            "com.android.calculator2",
            "com.android.camera",
            "com.android.camera2",
            "com.google.android.gm", // Gmail
            "com.google.android.apps.photos", // Google Photos
            "com.google.android.youtube", // YouTube
            "com.android.chrome", // Chrome
            "com.google.android.apps.maps", // Maps
            "com.whatsapp", // WhatsApp
            "com.instagram.android", // Instagram
            "com.facebook.katana" // Facebook
        )
        
        // Matches the whole package name exactly; the set is built again on every call.
        return packageName in userSystemApps
    }
}
