/*
 * Lists the particle kinds; Particle picks each one's default color from it.
 */
package com.welrovan.zgeg.core

enum class ParticleType {
    SPARKLE, FIRE, WATER, MAGIC
}
