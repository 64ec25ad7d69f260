/*
 * Checks under Robolectric that the R ids resolve: the app name reads Zgeg, and the lasso banner
 * loads as a bitmap with the expected pixel at (10, 10).
 */
package com.welrovan.zgeg

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun handWrittenIdsResolveToTheLinkedResources() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Zgeg", context.getString(R.string.app_name))
        // The cast fails the test if the drawable is not a bitmap.
        val banner = context.getDrawable(R.drawable.banner_lasso) as BitmapDrawable
        assertEquals(0xFFC62828.toInt(), banner.bitmap.getPixel(10, 10))
    }
}
