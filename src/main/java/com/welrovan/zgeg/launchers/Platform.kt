/*
 * Mutable platform geometry in canvas pixels, plus its assigned app index.
 */
package com.welrovan.zgeg.launchers

data class Platform(
    var id: Int,
    var appIndex: Int,
    var x: Float,   // left
    var y: Float,
    var w: Float,
    var h: Float
)
