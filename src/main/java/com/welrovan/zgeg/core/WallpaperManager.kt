/*
 * Stores wallpaper choices (an image URI, a solid color or none) in one private SharedPreferences
 * file, with a global slot and one slot per launcher type. Each setter reads the slot's current
 * value, releases the read grant of an image it replaces, takes a persistable grant on a new
 * image, then writes the type and value keys in a single edit. The getters rebuild a Wallpaper
 * from the stored type key and return None for an unknown or incomplete entry.
 * getEffectiveWallpaper chooses what to show from the override flag, the per-launcher
 * allow-changes and use-custom flags, and the global slot.
 */
package com.welrovan.zgeg.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.core.content.edit

class WallpaperManager(private val context: Context) {

    sealed class Wallpaper {
        data class Image(val uri: Uri) : Wallpaper()
        data class SolidColor(val colorInt: Int) : Wallpaper()
        object None : Wallpaper()
    }

    /**
     * Every slot lives in this one file, so releasePersistentUriPermission can count all stored
     * values to see whether any other slot still uses a URI.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE)

    /**
     * A failed grant is only logged, so the caller still stores the URI even if it may later be
     * unreadable.
     */
    private fun takePersistentUriPermission(uri: Uri) {
        try {
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: SecurityException) {
            Log.w("WallpaperManager", "Could not take persistent URI permission for $uri", e)
        }
    }

    private fun releasePersistentUriPermission(uri: Uri) {
        // The grant is shared: while another global or launcher slot stores the same URI, it stays.
        if (prefs.all.values.count { it == uri.toString() } > 1) return
        // The setters call this before they overwrite the slot, so the old URI still counts once
        // here. If the global slot and one launcher slot hold the same URI string, the count is 2
        // and the grant is kept.
        try {
            context.contentResolver.releasePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: SecurityException) {
            Log.w("WallpaperManager", "Could not release persistent URI permission for $uri", e)
        }
    }

    // ── Global ──────────────────────────────

    fun setGlobalImage(uri: Uri) {
        // The old value is read before the edit so the release check still sees it stored. Setting
        // the same URI again releases its grant when no other slot holds it, and the next step
        // takes it back.
        val oldGlobal = getGlobalWallpaper()
        if (oldGlobal is Wallpaper.Image) {
            releasePersistentUriPermission(oldGlobal.uri)
        }
        takePersistentUriPermission(uri)
        prefs.edit {
            putString("global_wallpaper_type", "image")
            putString("global_wallpaper_uri", uri.toString())
            // Removing the color key leaves the slot holding only the value its type key names.
            remove("global_wallpaper_color")
        }
    }

    fun setGlobalColor(colorInt: Int) {
        val oldGlobal = getGlobalWallpaper()
        if (oldGlobal is Wallpaper.Image) {
            releasePersistentUriPermission(oldGlobal.uri)
        }
        prefs.edit {
            putString("global_wallpaper_type", "color")
            putInt("global_wallpaper_color", colorInt)
            remove("global_wallpaper_uri")
        }
    }

    fun clearGlobalWallpaper() {
        val oldGlobal = getGlobalWallpaper()
        if (oldGlobal is Wallpaper.Image) {
            releasePersistentUriPermission(oldGlobal.uri)
        }
        prefs.edit {
            putString("global_wallpaper_type", "none")
            remove("global_wallpaper_uri")
            remove("global_wallpaper_color")
        }
    }

    fun getGlobalWallpaper(): Wallpaper {
        // A slot that was never set reads as "none".
        return when (prefs.getString("global_wallpaper_type", "none")) {
            "image" -> {
                val uri = prefs.getString("global_wallpaper_uri", null)
                // A type of "image" with no stored URI resolves to None and is not an error.
                uri?.let { Uri.parse(it)?.let { Wallpaper.Image(it) } } ?: Wallpaper.None
            }
            "color" -> Wallpaper.SolidColor(
                prefs.getInt("global_wallpaper_color", Color.BLACK)
            )
            else -> Wallpaper.None
        }
    }

    // ── Per-launcher ─────────────────────────

    private fun keyFor(type: LauncherFactory.LauncherType, suffix: String): String {
        // Builds the key from the lowercase enum name, so a type named FOO with suffix
        // "use_custom" gives "launcher_foo_use_custom". Renaming an enum constant leaves the
        // values stored under the old name unread.
        val name = type.name.lowercase()
        return "launcher_${name}_$suffix"
    }

    /** Use custom wallpaper for this launcher? (default false → use global) */
    fun setLauncherUseCustom(type: LauncherFactory.LauncherType, useCustom: Boolean) {
        prefs.edit { putBoolean(keyFor(type, "use_custom"), useCustom) }
    }
    fun isLauncherUseCustom(type: LauncherFactory.LauncherType): Boolean {
        // Defaults to false, so a launcher uses the global wallpaper until one of its setters
        // runs.
        return prefs.getBoolean(keyFor(type, "use_custom"), false)
    }

    fun setLauncherImage(type: LauncherFactory.LauncherType, uri: Uri) {
        val oldLauncher = getLauncherWallpaper(type)
        if (oldLauncher is Wallpaper.Image) {
            releasePersistentUriPermission(oldLauncher.uri)
        }
        takePersistentUriPermission(uri)
        prefs.edit {
            putBoolean(keyFor(type, "use_custom"), true)   // when setting image, automatically use custom
            putString(keyFor(type, "wallpaper_type"), "image")
            putString(keyFor(type, "wallpaper_uri"), uri.toString())
            remove(keyFor(type, "wallpaper_color"))
        }
    }

    fun setLauncherColor(type: LauncherFactory.LauncherType, colorInt: Int) {
        val oldLauncher = getLauncherWallpaper(type)
        if (oldLauncher is Wallpaper.Image) {
            releasePersistentUriPermission(oldLauncher.uri)
        }
        prefs.edit {
            putBoolean(keyFor(type, "use_custom"), true)
            putString(keyFor(type, "wallpaper_type"), "color")
            putInt(keyFor(type, "wallpaper_color"), colorInt)
            remove(keyFor(type, "wallpaper_uri"))
        }
    }

    /**
     * The use_custom flag is left unchanged, but the cleared slot reads as None, so
     * getEffectiveWallpaper falls back to the global wallpaper.
     */
    fun clearLauncherWallpaper(type: LauncherFactory.LauncherType) {
        val oldLauncher = getLauncherWallpaper(type)
        if (oldLauncher is Wallpaper.Image) {
            releasePersistentUriPermission(oldLauncher.uri)
        }
        prefs.edit {
            putString(keyFor(type, "wallpaper_type"), "none")
            remove(keyFor(type, "wallpaper_uri"))
            remove(keyFor(type, "wallpaper_color"))
        }
    }

    fun getLauncherWallpaper(type: LauncherFactory.LauncherType): Wallpaper {
        // Reads the same type, uri and color layout as getGlobalWallpaper, using this launcher's
        // prefixed keys.
        return when (prefs.getString(keyFor(type, "wallpaper_type"), "none")) {
            "image" -> {
                val uri = prefs.getString(keyFor(type, "wallpaper_uri"), null)
                uri?.let { Uri.parse(it)?.let { Wallpaper.Image(it) } } ?: Wallpaper.None
            }
            "color" -> Wallpaper.SolidColor(
                prefs.getInt(keyFor(type, "wallpaper_color"), Color.BLACK)
            )
            else -> Wallpaper.None
        }
    }

    // ── Per-launcher "allow changes" ─────────

    fun setLauncherAllowChanges(type: LauncherFactory.LauncherType, allow: Boolean) {
        prefs.edit { putBoolean(keyFor(type, "allow_changes"), allow) }
    }
    fun isLauncherChangesAllowed(type: LauncherFactory.LauncherType): Boolean {
        // default: true – allow custom wallpaper unless explicitly denied
        return prefs.getBoolean(keyFor(type, "allow_changes"), true)
    }

    // ── Effective wallpaper ──────────────────

    /**
     * @param launcherType  the launcher to resolve the wallpaper for, or null for the global one
     * @param overrideWallpaper  true to show no wallpaper at all
     */
    fun getEffectiveWallpaper(
        launcherType: LauncherFactory.LauncherType?,
        overrideWallpaper: Boolean
    ): Wallpaper {

        // 1) Override → no wallpaper at all
        if (overrideWallpaper) {
            return Wallpaper.None
        }

        // 2) No specific launcher identified
        if (launcherType == null) {
            return getGlobalWallpaper()
        }

        // 3) Changes not allowed for this launcher → always use global
        if (!isLauncherChangesAllowed(launcherType)) {
            // When changes are denied, the launcher's own flag and slot are ignored even if they
            // are set.
            return getGlobalWallpaper()
        }

        // 4) Check per-launcher custom selection
        if (isLauncherUseCustom(launcherType)) {
            // For example, if changes are allowed, use_custom is true and the slot was cleared, lw
            // is None and the global wallpaper is returned.
            val lw = getLauncherWallpaper(launcherType)
            if (lw !is Wallpaper.None) return lw   // custom wallpaper set → use it
        }

        // 5) Fallback to global
        return getGlobalWallpaper()
    }

    // ── Global shortcuts ─────────────────────
    fun setWallpaper(uri: Uri) = setGlobalImage(uri)
    /**
     * Returns null when the global wallpaper is a color or none. A per-launcher image is never
     * returned here.
     */
    fun getWallpaperUri(): Uri? {
        return (getGlobalWallpaper() as? Wallpaper.Image)?.uri
    }
    fun clearWallpaper() = clearGlobalWallpaper()
}
