/*
 * Keeps the launcher screen's preferences in one private SharedPreferences file and mirrors each
 * value in a Compose MutableState, so the UI recomposes when a value changes. Each state is loaded
 * from prefs once, when its field is initialized. Each setter updates the state first and then
 * persists it with apply(). Enum sets and the usage map are stored as comma-joined strings and
 * parsed back, silently dropping entries that no longer match an enum constant. The query methods
 * combine LauncherFactory's available launchers with the hidden, favorite, usage and sort state,
 * and resetToDefaults clears the file and restores every state together.
 */
package com.welrovan.zgeg.core

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welrovan.zgeg.BuildConfig
import com.welrovan.zgeg.core.LauncherFactory.LauncherType

/**
 * 设置管理器
 * 管理启动器设置和配置的 Composable-aware 状态管理
 */
class SettingsManager(private val context: Context) {

    /**
     * Declared before every state field because those fields read prefs in their initializers,
     * which run in declaration order; moving this below them would hand them an uninitialized
     * property.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * 性能监控开关状态
     */
    val isPerfMonitorEnabled: MutableState<Boolean> = mutableStateOf(
        prefs.getBoolean(KEY_PERF_MONITOR_ENABLED, BuildConfig.DEBUG)
    )

    /**
     * 设置性能监控开关
     */
    fun setPerfMonitorEnabled(enabled: Boolean) {
        // The state is set before persisting so the UI reflects the change at once; apply() only
        // queues the disk write and returns without waiting for it.
        isPerfMonitorEnabled.value = enabled
        prefs.edit().putBoolean(KEY_PERF_MONITOR_ENABLED, enabled).apply()
    }

    /**
     * 默认启动器类型
     */
    val defaultLauncherType: MutableState<LauncherType?> = mutableStateOf(loadDefaultLauncherType())

    /**
     * 设置默认启动器
     */
    fun setDefaultLauncherType(type: LauncherType?) {
        defaultLauncherType.value = type
        // A null type is stored as an empty string, which loadDefaultLauncherType reads back as
        // null, so clearing the default round-trips.
        prefs.edit().putString(KEY_DEFAULT_LAUNCHER, type?.name ?: "").apply()
    }

    /**
     * 从 SharedPreferences 加载默认启动器类型
     */
    private fun loadDefaultLauncherType(): LauncherType? {
        val name = prefs.getString(KEY_DEFAULT_LAUNCHER, "") ?: ""
        // A blank value means no default was chosen. A stored name that matches no LauncherType
        // constant makes valueOf throw, and the catch returns null instead of failing
        // construction.
        return if (name.isNotBlank()) {
            try { LauncherType.valueOf(name) }
            catch (e: IllegalArgumentException) { null }
        } else null
    }

    /**
     * 启动器可见性设置 (Set of hidden launcher types)
     */
    val hiddenLaunchers: MutableState<Set<LauncherType>> = mutableStateOf(loadHiddenLaunchers())

    /**
     * 设置启动器可见性
     */
    fun setLauncherHidden(type: LauncherType, hidden: Boolean) {
        // The set is copied and then reassigned, rather than mutated in place, so the MutableState
        // receives a new value and notifies readers. Hiding an already hidden type leaves the
        // contents unchanged but still reassigns and saves.
        val newSet = hiddenLaunchers.value.toMutableSet()
        if (hidden) newSet.add(type) else newSet.remove(type)
        hiddenLaunchers.value = newSet
        saveLauncherVisibilitySettings(newSet)
    }

    /**
     * 检查启动器是否隐藏
     */
    fun isLauncherHidden(type: LauncherType): Boolean {
        return hiddenLaunchers.value.contains(type)
    }

    /**
     * 从 SharedPreferences 加载隐藏的启动器列表
     */
    private fun loadHiddenLaunchers(): Set<LauncherType> {
        val hiddenNames = prefs.getString(KEY_HIDDEN_LAUNCHERS, "") ?: ""
        return if (hiddenNames.isNotBlank()) {
            // An empty set is saved as "", so the blank check covers both a missing key and an
            // emptied set. For example, "A,B" splits into two names, and any name that valueOf
            // rejects is dropped by mapNotNull.
            hiddenNames.split(",").mapNotNull { name ->
                try {
                    LauncherType.valueOf(name)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }.toSet()
        } else {
            emptySet()
        }
    }

    /**
     * 保存启动器可见性设置到 SharedPreferences
     */
    private fun saveLauncherVisibilitySettings(hiddenLaunchers: Set<LauncherType>) {
        val names = hiddenLaunchers.joinToString(",") { it.name }
        prefs.edit().putString(KEY_HIDDEN_LAUNCHERS, names).apply()
    }

    /**
     * 日志记录开关状态
     */
    val isLoggingEnabled: MutableState<Boolean> = mutableStateOf(
        prefs.getBoolean(KEY_LOGGING_ENABLED, true)
    )

    /**
     * 设置日志记录开关
     */
    fun setLoggingEnabled(enabled: Boolean) {
        isLoggingEnabled.value = enabled
        prefs.edit().putBoolean(KEY_LOGGING_ENABLED, enabled).apply()
    }

    /**
     * 自动启动默认启动器开关状态
     */
    val autoLaunchDefault: MutableState<Boolean> = mutableStateOf(
        prefs.getBoolean(KEY_AUTO_LAUNCH_DEFAULT, false)
    )

    /**
     * 设置自动启动默认启动器开关
     */
    fun setAutoLaunchDefault(enabled: Boolean) {
        autoLaunchDefault.value = enabled
        prefs.edit().putBoolean(KEY_AUTO_LAUNCH_DEFAULT, enabled).apply()
    }

    /**
     * 获取所有可见的启动器列表
     */
    fun getVisibleLaunchers(): List<LauncherInfo> {
        // The factory list is fetched again on each call and filtered against the current hidden
        // set, so it reflects changes without caching.
        return LauncherFactory.getAvailableLaunchers()
            .filter { !isLauncherHidden(it.type) }
    }

    /**
     * 颜色模式
     */
    val colorMode: MutableState<ColorMode> = mutableStateOf(loadColorMode())

    /**
     * 设置颜色模式
     */
    fun setColorMode(mode: ColorMode) {
        colorMode.value = mode
        prefs.edit().putString(KEY_COLOR_MODE, mode.name).apply()
    }

    /**
     * 从 SharedPreferences 加载颜色模式
     */
    private fun loadColorMode(): ColorMode {
        // A missing key yields AUTO as the default, and a stored name that is no longer a valid
        // ColorMode also falls back to AUTO.
        val name = prefs.getString(KEY_COLOR_MODE, ColorMode.AUTO.name) ?: ColorMode.AUTO.name
        return try {
            ColorMode.valueOf(name)
        } catch (e: IllegalArgumentException) {
            ColorMode.AUTO
        }
    }

    /**
     * 收藏的启动器列表
     */
    val favoriteLaunchers: MutableState<Set<LauncherType>> = mutableStateOf(loadFavoriteLaunchers())

    /**
     * 设置启动器收藏状态
     */
    fun setLauncherFavorite(type: LauncherType, favorite: Boolean) {
        // Uses the same copy-then-reassign pattern as setLauncherHidden, so favorite changes
        // notify readers and are persisted as a comma-joined list.
        val newSet = favoriteLaunchers.value.toMutableSet()
        if (favorite) newSet.add(type) else newSet.remove(type)
        favoriteLaunchers.value = newSet
        saveFavoriteLaunchers(newSet)
    }

    /**
     * 检查启动器是否已收藏
     */
    fun isLauncherFavorite(type: LauncherType): Boolean {
        return favoriteLaunchers.value.contains(type)
    }

    /**
     * 从 SharedPreferences 加载收藏的启动器列表
     */
    private fun loadFavoriteLaunchers(): Set<LauncherType> {
        val favoriteNames = prefs.getString(KEY_FAVORITE_LAUNCHERS, "") ?: ""
        return if (favoriteNames.isNotBlank()) {
            favoriteNames.split(",").mapNotNull { name ->
                try {
                    LauncherType.valueOf(name)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }.toSet()
        } else {
            emptySet()
        }
    }

    /**
     * 保存收藏的启动器列表
     */
    private fun saveFavoriteLaunchers(favorites: Set<LauncherType>) {
        val names = favorites.joinToString(",") { it.name }
        prefs.edit().putString(KEY_FAVORITE_LAUNCHERS, names).apply()
    }

    /**
     * 折叠的分类
     */
    val collapsedCategories: MutableState<Set<LauncherCategory>> = mutableStateOf(loadCollapsedCategories())

    /**
     * 设置分类折叠状态
     */
    fun setCategoryCollapsed(category: LauncherCategory, collapsed: Boolean) {
        // Categories are tracked the same way as hidden launchers: a new set is assigned, and then
        // LauncherCategory names are saved.
        val newSet = collapsedCategories.value.toMutableSet()
        if (collapsed) newSet.add(category) else newSet.remove(category)
        collapsedCategories.value = newSet
        saveCollapsedCategories(newSet)
    }

    /**
     * 检查分类是否折叠
     */
    fun isCategoryCollapsed(category: LauncherCategory): Boolean {
        return collapsedCategories.value.contains(category)
    }

    /**
     * 从 SharedPreferences 加载折叠的分类列表
     */
    private fun loadCollapsedCategories(): Set<LauncherCategory> {
        val collapsedNames = prefs.getString(KEY_COLLAPSED_CATEGORIES, "") ?: ""
        return if (collapsedNames.isNotBlank()) {
            collapsedNames.split(",").mapNotNull { name ->
                try {
                    LauncherCategory.valueOf(name)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }.toSet()
        } else {
            emptySet()
        }
    }

    /**
     * 保存折叠的分类列表
     */
    private fun saveCollapsedCategories(categories: Set<LauncherCategory>) {
        val names = categories.joinToString(",") { it.name }
        prefs.edit().putString(KEY_COLLAPSED_CATEGORIES, names).apply()
    }

    /**
     * 启动器排序方式
     */
    val launcherSortMode: MutableState<LauncherSortMode> = mutableStateOf(loadLauncherSortMode())

    /**
     * 设置启动器排序方式
     */
    fun setLauncherSortMode(mode: LauncherSortMode) {
        launcherSortMode.value = mode
        prefs.edit().putString(KEY_LAUNCHER_SORT_MODE, mode.name).apply()
    }

    /**
     * 从 SharedPreferences 加载启动器排序方式
     */
    private fun loadLauncherSortMode(): LauncherSortMode {
        // ALPHABETICAL is used both when the key is missing and when the stored name no longer
        // parses.
        val name = prefs.getString(KEY_LAUNCHER_SORT_MODE, LauncherSortMode.ALPHABETICAL.name) ?: LauncherSortMode.ALPHABETICAL.name
        return try {
            LauncherSortMode.valueOf(name)
        } catch (e: IllegalArgumentException) {
            LauncherSortMode.ALPHABETICAL
        }
    }

    /**
     * 启动器使用次数统计
     */
    private val launcherUsageCount: MutableState<Map<LauncherType, Int>> = mutableStateOf(loadLauncherUsageCount())

    /**
     * 增加启动器使用次数
     */
    fun incrementLauncherUsageCount(type: LauncherType) {
        // A type with no entry counts as 0, so its first launch stores 1, and an entry of 4
        // becomes 5. The map is copied so the state gets a new instance.
        val newMap = launcherUsageCount.value.toMutableMap()
        newMap[type] = (newMap[type] ?: 0) + 1
        launcherUsageCount.value = newMap
        saveLauncherUsageCount(newMap)
    }

    /**
     * 从 SharedPreferences 加载启动器使用次数
     */
    private fun loadLauncherUsageCount(): Map<LauncherType, Int> {
        val usageData = prefs.getString(KEY_LAUNCHER_USAGE_COUNT, "") ?: ""
        return if (usageData.isNotBlank()) {
            // Entries have the form NAME:count, joined by commas. Pieces that do not split into
            // exactly two parts are skipped. If a duplicate name appears, toMap keeps the last
            // pair.
            usageData.split(",").mapNotNull { entry ->
                val parts = entry.split(":")
                if (parts.size == 2) {
                    // A non-numeric count makes toInt throw NumberFormatException, a subclass of
                    // IllegalArgumentException, so the same catch drops that entry along with
                    // unknown type names.
                    try {
                        LauncherType.valueOf(parts[0]) to parts[1].toInt()
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } else null
            }.toMap()
        } else {
            emptyMap()
        }
    }

    /**
     * 保存启动器使用次数
     */
    private fun saveLauncherUsageCount(usageCount: Map<LauncherType, Int>) {
        // Writes a string such as "NAME:3,OTHER:1", the exact form that loadLauncherUsageCount
        // parses.
        val usageData = usageCount.entries.joinToString(",") { "${it.key.name}:${it.value}" }
        prefs.edit().putString(KEY_LAUNCHER_USAGE_COUNT, usageData).apply()
    }

    /**
     * 获取按分类分组的启动器列表（一个启动器会出现在它所属的每个分类中）
     */
    fun getLaunchersGroupedByCategory(): Map<LauncherCategory, List<LauncherInfo>> {
        val visibleLaunchers = getVisibleLaunchers()
        // LinkedHashMap keeps categories in the order they are first met while walking the visible
        // list. A launcher with several categories is added to each one, and a category with no
        // visible launcher has no key.
        val result = LinkedHashMap<LauncherCategory, MutableList<LauncherInfo>>()
        for (launcher in visibleLaunchers) {
            for (category in launcher.categories) {
                result.getOrPut(category) { ArrayList() }.add(launcher)
            }
        }
        return result
    }

    /**
     * 获取收藏的启动器列表
     */
    fun getFavoriteLauncherInfos(): List<LauncherInfo> {
        val favorites = favoriteLaunchers.value
        val visibleLaunchers = getVisibleLaunchers()
        // Favorites that are hidden are left out, and the result follows the factory's order, not
        // the order in which items were favorited.
        return visibleLaunchers.filter { favorites.contains(it.type) }
    }

    /**
     * 获取排序后的启动器列表
     */
    fun getSortedLaunchers(): List<LauncherInfo> {
        val visibleLaunchers = getVisibleLaunchers()
        val favorites = favoriteLaunchers.value
        val usageCount = launcherUsageCount.value
        // Every branch uses a stable sort. In USAGE_COUNT mode, launchers with equal counts,
        // including all never-used ones at 0, keep their factory order.
        return when (launcherSortMode.value) {
            LauncherSortMode.ALPHABETICAL -> {
                visibleLaunchers.sortedBy { it.name }
            }
            LauncherSortMode.USAGE_COUNT -> {
                visibleLaunchers.sortedByDescending { usageCount[it.type] ?: 0 }
            }
            // Launchers with no categories sort under the "Unknown" prefix. The category and name
            // are compared as a single string.
            LauncherSortMode.CATEGORY -> {
                // 按首个分类的显示名排序，同分类内再按名称排序
                visibleLaunchers.sortedBy { launcher ->
                    "${launcher.categories.firstOrNull()?.displayName ?: "Unknown"}_${launcher.name}"
                }
            }
        }
    }

    /**
     * 重置所有设置为默认值
     */
    fun resetToDefaults() {
        // The values restored here match the fallbacks used by the loaders and initializers, so
        // the UI shows what a fresh load of the cleared file would produce.
        prefs.edit().clear().apply()
        isPerfMonitorEnabled.value = BuildConfig.DEBUG
        defaultLauncherType.value = null
        hiddenLaunchers.value = emptySet()
        isLoggingEnabled.value = true
        autoLaunchDefault.value = false
        colorMode.value = ColorMode.AUTO
        favoriteLaunchers.value = emptySet()
        collapsedCategories.value = emptySet()
        launcherSortMode.value = LauncherSortMode.ALPHABETICAL
        launcherUsageCount.value = emptyMap()
    }

    /**
     * These key strings are what is stored on disk. If one is renamed, values saved under the old
     * key are no longer read, and that setting falls back to its default.
     */
    companion object {
        private const val PREFS_NAME = "launcher_settings"
        private const val KEY_PERF_MONITOR_ENABLED = "perf_monitor_enabled"
        private const val KEY_DEFAULT_LAUNCHER = "default_launcher"
        private const val KEY_HIDDEN_LAUNCHERS = "hidden_launchers"
        private const val KEY_LOGGING_ENABLED = "logging_enabled"
        private const val KEY_AUTO_LAUNCH_DEFAULT = "auto_launch_default"
        private const val KEY_COLOR_MODE = "color_mode"
        private const val KEY_FAVORITE_LAUNCHERS = "favorite_launchers"
        private const val KEY_COLLAPSED_CATEGORIES = "collapsed_categories"
        private const val KEY_LAUNCHER_SORT_MODE = "launcher_sort_mode"
        private const val KEY_LAUNCHER_USAGE_COUNT = "launcher_usage_count"
    }
}
