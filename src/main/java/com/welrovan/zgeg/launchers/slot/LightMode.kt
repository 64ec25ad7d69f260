/*
 * Enumerates ten light modes as plain constants with no data.
 */
package com.welrovan.zgeg.launchers.slot

enum class LightMode {
    BLINKING,
    RADAR_SWEEP,
    SHIMMER,
    PULSE_SWEEP,
    CIRCULAR_REVEAL,
    RANDOM_SPOTLIGHT,
    VERTICAL_FILL_REVEAL,
    THEATRE_CURTAIN,
    CHAOTIC_FLICKER,
    JACKPOT
}
