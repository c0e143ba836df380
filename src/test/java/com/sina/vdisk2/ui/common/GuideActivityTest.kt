/*
 * Robolectric test of GuideActivity's pager. It expects one page per entry of guide_images. On the
 * first page it expects a hidden start view and a back press that is ignored. On the last page it
 * expects a start view showing get_started, whose click finishes the screen.
 */
package com.sina.vdisk2.ui.common

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.sina.VDisk.R
import com.sina.vdisk2.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The guide: one page per picture; only its last page closes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuideActivityTest {

    @Test
    fun theGuideClosesFromItsLastPageOnly() {
        val guide = Robolectric.setupActivity(GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        val titles = guide.resources.getStringArray(R.array.guide_titles)
        // The page count comes from the length of the guide_images array.
        assertEquals(guide.resources.obtainTypedArray(R.array.guide_images).length(), pager.adapter!!.count)
        // the button to start is the screen's text view over the pager, above the page indicator
        val start = (guide.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1)
        Screens.seen(guide.findViewById<View>(R.id.indicator))
        assertEquals(View.GONE, start.visibility)
        // Back on the first page must not finish the guide.
        guide.onBackPressed()
        assertFalse(guide.isFinishing)

        // The last index is count − 1, so with four images the pager jumps to item 3.
        pager.currentItem = pager.adapter!!.count - 1
        // Runs the posted page-change and layout work, so the last page's views exist before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The titles array shares the pager's index, so the last page must show the last title.
        assertTrue(Screens.visibleTexts(pager).contains(titles[pager.currentItem]))
        Screens.settle(guide)
        Screens.save(guide, "guide-last-page")
        assertEquals(guide.getString(R.string.get_started), (Screens.seen(start) as android.widget.TextView).text.toString())
        Screens.seen(guide.findViewById<View>(R.id.indicator))
        start.performClick()
        assertTrue(guide.isFinishing)
    }
}
