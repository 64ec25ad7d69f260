/*
 * Three fixed constants, with NONE as a separate value beside LEFT and RIGHT.
 */
package com.welrovan.zgeg.launchers.timberman

internal enum class Side { LEFT, RIGHT, NONE }
