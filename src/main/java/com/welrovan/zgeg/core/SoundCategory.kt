/*
 * Enumerates five sound levels, declared in order from SILENT to VERY_LOUD.
 */
package com.welrovan.zgeg.core

enum class SoundCategory {
    SILENT,
    QUIET,
    MODERATE,
    LOUD,
    VERY_LOUD
}
