/*
 * Maps each LauncherType constant to a newly built LauncherBase and describes the selectable ones
 * as LauncherInfo catalogue entries. The enum is the shared key: createLauncher turns a type into
 * an instance, getAvailableLaunchers returns the catalogue, and getLauncherInfo finds one entry by
 * scanning that catalogue. Four types have no catalogue entry and build a MinimalRandomLauncher,
 * so they can be created but getLauncherInfo returns null for them. Neither function keeps state
 * between calls, and each call builds new objects.
 */
package com.welrovan.zgeg.core

import androidx.compose.ui.graphics.Color
import com.welrovan.zgeg.launchers.AllAppScrollableLauncher
import com.welrovan.zgeg.launchers.AppIconStylesShowcaseLauncher
import com.welrovan.zgeg.launchers.AppIconTestLauncher
import com.welrovan.zgeg.launchers.CrosswordLauncher
import com.welrovan.zgeg.launchers.DoodleJumpLauncher
import com.welrovan.zgeg.launchers.GravityLauncher
import com.welrovan.zgeg.launchers.MemoryLauncher
import com.welrovan.zgeg.launchers.MinimalRandomLauncher
import com.welrovan.zgeg.launchers.SlotMachineLauncher
import com.welrovan.zgeg.launchers.TiltAndShakeLauncher
import com.welrovan.zgeg.launchers.VolumeSliderLauncher
import com.welrovan.zgeg.launchers.XerboxionLauncher
import com.welrovan.zgeg.launchers.lasso.LassoLauncher
import com.welrovan.zgeg.launchers.scientist.ScientistLauncher
import com.welrovan.zgeg.launchers.timberman.TimbermanLauncher

/**
 * Factory for creating launcher instances
 */
object LauncherFactory {
    /**
     * Declaration order sets each constant's ordinal and the order of entries() and values(), so
     * reordering or inserting constants changes both. Adding a constant makes createLauncher fail
     * to compile until a branch is added for it, but getAvailableLaunchers gets no such check and
     * silently lacks the new type.
     */
    enum class LauncherType {
        XERBOXION,             // Le xerboxion comme launcher (ton OS)
        MINIMAL_RANDOM,        // Simple launcher that launches random apps
        ALL_APPS_SCROLLABLE,   // Scrollable grid of all apps
        TILT_AND_SHAKE,        // Control with device movement and shaking
        VOLUME_SLIDER,         // Select the app with the volume buttons
        /**
         * This and the next three constants have branches in createLauncher but no entry in
         * getAvailableLaunchers, so getLauncherInfo(VOICE_CONTROLLED) returns null even though
         * createLauncher(VOICE_CONTROLLED) succeeds.
         */
        VOICE_CONTROLLED,      // Placeholder, falls back to MinimalRandomLauncher
        GAME_LAUNCHER,         // Placeholder, falls back to MinimalRandomLauncher
        BUBBLE_LAUNCHER,       // Placeholder, falls back to MinimalRandomLauncher
        PHYSICS_LAUNCHER,      // Placeholder, falls back to MinimalRandomLauncher
        SLOT_MACHINE,          // Pull lever to spin reels and launch app
        APP_ICON_TEST,         // Test launcher demonstrating AppIconUtils features
        APP_ICON_STYLES_SHOWCASE, // Showcase of different icon design styles
        DOODLE_JUMP,           // Jump between apps on platforms
        GRAVITY,               // Drop apps from sky with gravity
        CROSSWORD,             // Solve crosswords to find apps by name
        TIMBERMAN,             // Chop logs, new log = new app icon. Tap bottom log to launch
        MEMORY,                // Classic memory card game with app icons - find pairs to launch
        LASSO,                 // Draw lasso around apps to launch them
        /**
         * As the last of 19 constants SCIENTIST has ordinal 18, while getAvailableLaunchers
         * returns only 15 entries, which is the 19 constants minus the four placeholders.
         */
        SCIENTIST              // Launch apps by conducting experiments in a virtual lab
    }
    
    /**
     * Create a launcher instance based on type
     * 
     * Types without their own launcher yet use MinimalRandomLauncher
     * as a placeholder.
     */
    fun createLauncher(type: LauncherType): LauncherBase {
        // The when is an expression returning LauncherBase with no else branch, so the compiler
        // requires every LauncherType constant to be covered. Each branch calls a no-argument
        // constructor, so every call yields a fresh instance, and two calls with the same type
        // never return the same object.
        return when (type) {
            // Core launchers
            LauncherType.XERBOXION -> XerboxionLauncher()
            // MINIMAL_RANDOM shares its class with the four placeholder types, so the returned
            // object's class alone does not tell which of those five types was requested. Keep the
            // LauncherType alongside the instance if that distinction matters.
            LauncherType.MINIMAL_RANDOM -> MinimalRandomLauncher()
            LauncherType.ALL_APPS_SCROLLABLE -> AllAppScrollableLauncher()
            
            // Sensor-based
            LauncherType.TILT_AND_SHAKE -> TiltAndShakeLauncher()
            // VOLUME_SLIDER sits under the sensor heading here and is catalogued under SENSORS,
            // although its enum comment describes selection with the volume buttons.
            LauncherType.VOLUME_SLIDER -> VolumeSliderLauncher()
            
            // Voice/Audio
            LauncherType.VOICE_CONTROLLED -> MinimalRandomLauncher() // placeholder
            
            // Games
            LauncherType.SLOT_MACHINE -> SlotMachineLauncher()
            // These comment headings do not match the catalogue categories. DOODLE_JUMP is
            // catalogued under both GAMES and SENSORS, and SCIENTIST, which is grouped with the
            // games here, is catalogued only under SENSORS.
            LauncherType.DOODLE_JUMP -> DoodleJumpLauncher()
            LauncherType.GRAVITY -> GravityLauncher()
            LauncherType.CROSSWORD -> CrosswordLauncher()
            LauncherType.TIMBERMAN -> TimbermanLauncher()
            LauncherType.MEMORY -> MemoryLauncher()
            LauncherType.LASSO -> LassoLauncher()
            LauncherType.SCIENTIST -> ScientistLauncher()
            
            // Creative
            LauncherType.GAME_LAUNCHER -> MinimalRandomLauncher() // placeholder
            LauncherType.BUBBLE_LAUNCHER -> MinimalRandomLauncher() // placeholder
            LauncherType.PHYSICS_LAUNCHER -> MinimalRandomLauncher() // placeholder
            // APP_ICON_TEST and APP_ICON_STYLES_SHOWCASE sit under the Creative heading here but
            // carry the SHOWCASE category in getAvailableLaunchers.
            LauncherType.APP_ICON_TEST -> AppIconTestLauncher()
            LauncherType.APP_ICON_STYLES_SHOWCASE -> AppIconStylesShowcaseLauncher()
        }
    }
    
    /**
     * Get all available launchers for UI display
     */
    fun getAvailableLaunchers(): List<LauncherInfo> {
        // A new list of new LauncherInfo objects is built on every call, including each call from
        // getLauncherInfo, so results of separate calls are distinct objects. Entries follow this
        // list's order, not enum order, with SLOT_MACHINE ahead of VOLUME_SLIDER. Colours are
        // Compose ARGB longs, so 0xFF350000 is fully opaque (alpha 0xFF) with red 0x35 and no
        // green or blue. Fields an entry omits, such as bannerImageRes on most of them, take
        // LauncherInfo's defaults. Each type should appear at most once, because getLauncherInfo
        // returns the first match via find and a later duplicate would never be found.
        return listOf(
            LauncherInfo(
                type = LauncherType.XERBOXION,
                name = "Xerboxion",
                tagline = "Ton OS. Ton jeu. Le zoom infini.",
                description = "Le xerboxion comme launcher : le labo répliqué offline + tes vraies apps Android",
                categories = listOf(LauncherCategory.UTILITIES),
                cardBackgroundColor = Color(0xFF05060C),
                textColor = Color(0xFF66C0F4)
            ),
            LauncherInfo(
                type = LauncherType.MINIMAL_RANDOM,
                name = "Minimal Random",
                tagline = "Let fate decide.",
                description = "Simple launcher with random app selection",
                categories = listOf(LauncherCategory.UTILITIES)
            ),
            LauncherInfo(
                type = LauncherType.ALL_APPS_SCROLLABLE,
                name = "All Apps Scrollable",
                tagline = "The OG choice.",
                description = "Scrollable grid of all user apps",
                categories = listOf(LauncherCategory.UTILITIES)
            ),
            LauncherInfo(
                type = LauncherType.TILT_AND_SHAKE,
                name = "Tilt and Shake",
                tagline = "Give it a wiggle!",
                description = "Control with device movement and gestures",
                categories = listOf(LauncherCategory.SENSORS)
            ),
            LauncherInfo(
                type = LauncherType.SLOT_MACHINE,
                name = "Slot Machine",
                tagline = "Feeling lucky, punk?",
                description = "Casino-style launcher with lever and spinning slots",
                categories = listOf(LauncherCategory.GAMES),
                bannerImageRes = com.welrovan.zgeg.R.drawable.banner_slot_machine,
                cardBackgroundColor = Color(0xFF350000)
            ),
            LauncherInfo(
                type = LauncherType.VOLUME_SLIDER,
                name = "Volume Slider",
                tagline = "Turn up the productivity!",
                description = "Select the app with the volume buttons",
                categories = listOf(LauncherCategory.SENSORS)
            ),
            LauncherInfo(
                type = LauncherType.APP_ICON_TEST,
                name = "App Icon Test",
                tagline = "Pixel-perfect or bust.",
                description = "Showcases all AppIconUtils features and configurations",
                categories = listOf(LauncherCategory.SHOWCASE)
            ),
            LauncherInfo(
                type = LauncherType.APP_ICON_STYLES_SHOWCASE,
                name = "Icon Styles Showcase",
                tagline = "Lookin' sharp!",
                description = "Gallery of predefined icon styles and themes",
                categories = listOf(LauncherCategory.SHOWCASE)
            ),
            LauncherInfo(
                type = LauncherType.DOODLE_JUMP,
                name = "Doodle Jump",
                tagline = "To the moon!",
                description = "Doodle Jump style game with app platforms to launch apps",
                categories = listOf(LauncherCategory.GAMES, LauncherCategory.SENSORS)
            ),
            LauncherInfo(
                type = LauncherType.GRAVITY,
                name = "Gravity Launcher",
                tagline = "Newton's favorite launcher.",
                description = "Apps fall from the sky with gravity and rotation effects",
                categories = listOf(LauncherCategory.SENSORS)
            ),
            LauncherInfo(
                type = LauncherType.CROSSWORD,
                name = "Crossword Launcher",
                tagline = "For the word-smiths.",
                description = "Find app names in a crossword puzzle",
                categories = listOf(LauncherCategory.GAMES),
                bannerImageRes = com.welrovan.zgeg.R.drawable.banner_crossword,
                cardBackgroundColor = Color(0xFFE8C4A0),
                textColor = Color(0xFF111111)
            ),
            LauncherInfo(
                type = LauncherType.TIMBERMAN,
                name = "Timberman",
                tagline = "Chop chop, busy bee!",
                description = "Chop logs with app icons, tap bottom log icon to launch app",
                categories = listOf(LauncherCategory.GAMES),
                bannerImageRes = com.welrovan.zgeg.R.drawable.banner_timberman,
                cardBackgroundColor = Color(0xFF442E04)
            ),
            LauncherInfo(
                type = LauncherType.MEMORY,
                name = "Memory Game",
                tagline = "For big brains.",
                description = "Classic memory card game with app icons - find pairs to launch apps",
                categories = listOf(LauncherCategory.GAMES),
                bannerImageRes = com.welrovan.zgeg.R.drawable.banner_memory,
                cardBackgroundColor = Color(0xFF2C454E)
            ),
            LauncherInfo(
                type = LauncherType.LASSO,
                name = "Lasso",
                tagline = "Yee-haw! Gotcha!",
                description = "Draw a lasso around apps to launch them",
                categories = listOf(LauncherCategory.GAMES),
                bannerImageRes = com.welrovan.zgeg.R.drawable.banner_lasso,
                cardBackgroundColor = Color(0xFF150003),
                textColor = Color(0xFFE8C4A0)
            ),
            LauncherInfo(
                type = LauncherType.SCIENTIST,
                name = "Scientist Launcher",
                tagline = "Experiment with your apps!",
                description = "Launch apps by conducting experiments in a virtual lab",
                categories = listOf(LauncherCategory.SENSORS),
                cardBackgroundColor = Color(0xFF1B1B1B),
                textColor = Color(0xFF00FF00)
            )
        )
    }

    /** The available launcher with this type, or null. */
    fun getLauncherInfo(type: LauncherType?): LauncherInfo? = getAvailableLaunchers().find { it.type == type }
}
