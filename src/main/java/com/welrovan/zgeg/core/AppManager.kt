/*
 * Exposes app-related operations to an activity: listing, random pick, category filtering, search,
 * launching and installed checks. The app list and the loading and initialization flows come from
 * the shared AppRepository, so every AppManager reads the same state. Filtering and search re-read
 * the repository list on each call and return new lists. Launching first tries the exact activity
 * component, then falls back to the package's launch intent.
 */
package com.welrovan.zgeg.core

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import kotlinx.coroutines.flow.StateFlow

/**
 * Manager for application operations
 * Uses AppRepository for the app list
 */
class AppManager(private val activity: ComponentActivity) {
    
    private val packageManager: PackageManager = activity.packageManager
    
    /**
     * StateFlow for loading state
     */
    val isLoading: StateFlow<Boolean> = AppRepository.isLoading
    
    /**
     * StateFlow for initialization
     */
    val isInitialized: StateFlow<Boolean> = AppRepository.isInitialized
    
    /**
     * Get user apps from AppRepository
     */
    fun getUserApps(): List<AppInfo> {
        return AppRepository.getApps()
    }
    
    /**
     * Get a random app from installed apps
     */
    fun getRandomApp(): AppInfo? {
        return AppRepository.getRandomApp()
    }
    
    /**
     * Get apps by category
     */
    fun getAppsByCategory(category: AppCategory): List<AppInfo> {
        // Categories come only from keyword matching in isAppInCategory, so one app can appear
        // under several categories or under none.
        return getUserApps().filter { app ->
            isAppInCategory(app, category)
        }
    }
    
    /**
     * Launch an app by package name
     */
    fun launchApp(packageName: String): Boolean {
        return try {
            // This returns null when the package has no launchable activity, which this method
            // reports as false.
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                activity.startActivity(launchIntent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Launch an app from AppInfo
     */
    fun launchApp(appInfo: AppInfo): Boolean {
        return try {
            val intent = Intent().apply {
                setComponent(ComponentName(appInfo.packageName, appInfo.className))
                addCategory(Intent.CATEGORY_LAUNCHER)
                // Assigning flags replaces all earlier flags with NEW_TASK alone.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            // Fallback to package launch
            launchApp(appInfo.packageName)
        }
    }
    
    /**
     * Check if an app is installed
     */
    fun isAppInstalled(packageName: String): Boolean {
        return try {
            // Only NameNotFoundException means "not installed"; any other exception from this call
            // propagates to the caller.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
    
    /**
     * Search apps by name
     */
    fun searchApps(query: String): List<AppInfo> {
        // An empty query matches every app, because every string contains the empty string.
        return getUserApps().filter { app ->
            app.name.contains(query, ignoreCase = true)
        }
    }
    
    /**
     * Check if app belongs to category by keywords in its package name or label
     */
    private fun isAppInCategory(app: AppInfo, category: AppCategory): Boolean {
        // Both strings are lowercased so that the lowercase keywords match case-insensitively.
        val packageName = app.packageName.lowercase()
        val name = app.name.lowercase()
        
        return when (category) {
            AppCategory.GAMES -> {
                // && binds tighter than ||, so the "google" exclusion applies only to the "play"
                // test. For example, "com.google.game" still matches through "game", but
                // "com.google.android.play" does not match.
                packageName.contains("game") || 
                name.contains("game") ||
                packageName.contains("play") && !packageName.contains("google")
            }
            AppCategory.SOCIAL -> {
                // The keywords are matched as substrings of the package name or the label, so
                // "chat" also matches longer words that contain it.
                listOf(
                    "social", "chat", "messenger", "whatsapp", "telegram",
                    "discord", "facebook", "instagram", "twitter", "snapchat"
                ).any { packageName.contains(it) || name.contains(it) }
            }
            AppCategory.PRODUCTIVITY -> {
                listOf(
                    "office", "document", "note", "task", "calendar", "email", "work"
                ).any { packageName.contains(it) || name.contains(it) }
            }
            AppCategory.MEDIA -> {
                listOf(
                    "music", "video", "photo", "media", "player", "gallery", "camera"
                ).any { packageName.contains(it) || name.contains(it) }
            }
            AppCategory.UTILITIES -> {
                listOf(
                    "util", "tool", "manager", "cleaner", "security", "file"
                ).any { packageName.contains(it) || name.contains(it) }
            }
        }
    }
}
