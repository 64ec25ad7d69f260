/*
 * Bundles one Side, one AppInfo and a list of Leaf, all read-only properties.
 */
package com.welrovan.zgeg.launchers.timberman

import com.welrovan.zgeg.core.AppInfo

internal data class LogRow(
    val branch: Side,
    val app: AppInfo,
    val leaves: List<Leaf>
)
