package com.welrovan.zgeg.core

/**
 * Represents a measurement that can be specified in different units.
 *
 * This allows sprite sheet configuration to specify measurements in pixels,
 * percentages, or sprite/tile counts.
 */
sealed class SpriteMeasurement {
    /**
     * Measurement in absolute pixels.
     *
     * @property value The pixel value
     */
    data class Pixels(val value: Int) : SpriteMeasurement()

    /**
     * Measurement as a percentage of the total sprite sheet dimension.
     *
     * For horizontal measurements (X offset, width, padding): percentage of total sheet width
     * For vertical measurements (Y offset, height, padding): percentage of total sheet height
     *
     * @property value The percentage as a fraction (1.0 means 100%)
     */
    data class Percent(val value: Float) : SpriteMeasurement()

    /**
     * Measurement as a multiple of the sprite tile dimension.
     *
     * For horizontal measurements: multiple of sprite tile width
     * For vertical measurements: multiple of sprite tile height
     *
     * @property count The number of sprite tiles
     */
    data class SpriteCount(val count: Int) : SpriteMeasurement()

    /**
     * percent takes a number from 0 to 100, while Percent stores a fraction. For example,
     * percent(25f) gives Percent(0.25f), but Percent(25f) built directly means 2500%. None of
     * these helpers checks ranges, so negative or over-100 values pass through unchanged.
     */
    companion object {
        /**
         * Helper to create a pixel measurement.
         */
        fun px(value: Int) = Pixels(value)

        /**
         * Helper to create a percentage measurement.
         * @param value Percentage as a number from 0.0 to 100.0
         */
        fun percent(value: Float) = Percent(value / 100f)

        /**
         * Helper to create a sprite tile measurement.
         */
        fun sprites(count: Int) = SpriteCount(count)
    }
}
