package com.welrovan.zgeg.core

/**
 * Order in which launchers are listed. Each constant names its sort key.
 */
enum class LauncherSortMode {
    ALPHABETICAL,   // Sort A-Z
    USAGE_COUNT,    // Sort by usage count
    CATEGORY        // Sort by category
}
