package com.welrovan.zgeg.launchers.lasso

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.welrovan.zgeg.TestApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LassoLauncherTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun show() {
        TestApps.installAndLoad("Alpha", "Bravo", "Charlie", "Delta", "Echo")   // two rows of three with Zgeg
        val launcher = LassoLauncher()
        rule.runOnUiThread { launcher.initialize(rule.activity) }
        rule.setContent { launcher.LauncherUI() }
        rule.waitForIdle()
        // Robolectric lays the window out but never draws it: draw it once, as the screen would
        // (the cowboy's bounds, where a throw starts, are measured while he is drawn).
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        }
    }

    private fun iconCenter(name: String): Offset = with(rule.density) {
        val b = rule.onNodeWithContentDescription(name).getBoundsInRoot()
        Offset(((b.left + b.right) / 2).toPx(), ((b.top + b.bottom) / 2).toPx())
    }

    /** Presses at angle 0 around [center] and moves in [steps] up to [sweep] radians; lifts if [lift]. */
    private fun stroke(center: Offset, radius: Float, steps: Int, sweep: Double = 2 * PI, lift: Boolean = true) {
        fun at(a: Double) = center + Offset(cos(a).toFloat(), sin(a).toFloat()) * radius
        rule.onRoot().performTouchInput {
            down(at(0.0))
            for (i in 1..steps) moveTo(at(sweep * i / steps))
            if (lift) up()
        }
    }

    /** The throw's phases run on the wall clock (2.2 s): keep the test clock going until [ms] pass. */
    private fun startedWithin(ms: Long): String? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            rule.mainClock.advanceTimeBy(100)
            shadowOf(rule.activity).nextStartedActivity?.let { return it.component?.className }
        }
        return null
    }

    @Test
    fun loopAroundAnIconShowsTheScoreThenThrowsAndLaunchesThatApp() {
        show()
        stroke(iconCenter("Echo"), 70f, 36, lift = false)
        rule.onNodeWithText("EXCELLENT").assertExists()
        rule.onRoot().performTouchInput { up() }
        assertNull(shadowOf(rule.activity).nextStartedActivity)   // not before the throw ends
        assertEquals("test.app.echo.Main", startedWithin(10_000))
    }

    @Test
    fun strokesFailingTheCircleRulesStartNothing() {
        show()
        val echo = iconCenter("Echo")
        stroke(echo, 70f, 12)                     // too few points
        stroke(echo, 30f, 40)                     // radius too small
        stroke(echo, 120f, 30, sweep = 5 * PI / 3) // not closed: ends 120 px from its start
        stroke(Offset(360f, 700f), 70f, 36)       // a good loop around no icon
        assertNull(startedWithin(3_000))
    }

    @Test
    fun assetsGiveTheCowboyRowsAndTheEightParallaxLayers() {
        val cowboy = CowboySprite.load(rule.activity)!!
        assertEquals(IntOffset(240, 290), cowboy.getSpriteBounds(CowboyState.IDLE, 3)!!.offset)
        assertEquals(IntSize(80, 80), cowboy.getSpriteBounds(CowboyState.IDLE, 3)!!.size)
        assertEquals(IntOffset(80, 370), cowboy.getSpriteBounds(CowboyState.THROWING, 9)!!.offset)
        val parallax = ParallaxBackground.load(rule.activity)!!
        assertEquals(ParallaxConfig.LAYERS.map { it.customScale }, parallax.layers.map { it.customScale })
        parallax.update()
        assertEquals(ParallaxConfig.LAYERS.map { it.speed }, parallax.layers.map { it.offset })
    }
}
