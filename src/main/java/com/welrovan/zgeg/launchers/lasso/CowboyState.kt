/*
 * The two cowboy poses, each mapped to its own sprite-sheet row.
 */
package com.welrovan.zgeg.launchers.lasso

enum class CowboyState { IDLE, THROWING }
