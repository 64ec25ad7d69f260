/*
 * Orders apps by the character length of their name, shortest first.
 */
package com.welrovan.zgeg.launchers.scientist

import com.welrovan.zgeg.core.AppInfo

private class AppNameLengthComparator : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int {
        return a.name.length.compareTo(b.name.length)
    }
}
