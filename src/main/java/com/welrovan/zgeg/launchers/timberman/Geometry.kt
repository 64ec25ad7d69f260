/*
 * Immutable value of five float measurements, compared and copied as a data class.
 */
package com.welrovan.zgeg.launchers.timberman

internal data class Geometry(val W: Float, val H: Float, val rowH: Float, val trunkW: Float, val trunkX: Float)
