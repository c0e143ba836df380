/*
 * Checks DensityUtil.dpToPx under the hdpi qualifier, where density is 1.5: 3dp gives 4.5 and 1dp
 * gives 1.5, and these come back as 5 and 2, so halves round up rather than truncate.
 */
package com.sina.mail.lib.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class DensityUtilTest {

    @Test
    public void dpToPxRoundsToTheNearestPixel() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(5, DensityUtil.INSTANCE.dpToPx(context, 3f));
        assertEquals(2, DensityUtil.INSTANCE.dpToPx(context, 1f));
    }
}
