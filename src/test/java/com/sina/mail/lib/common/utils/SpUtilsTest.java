/*
 * Checks SpUtils, which stores values under a preference file name and a key. Each value comes
 * back typed like the default passed in, and a key in a file never written yields that default. A
 * string set takes and drops single members.
 */
package com.sina.mail.lib.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.mail.lib.common.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SpUtilsTest {

    @Test
    public void valuesComeBackUnderTheirTypeAndMissingKeysGiveTheDefault() {
        // putSpValue reports success as a boolean; only the first write checks it.
        assertTrue(SpUtils.putSpValue("test", "name", "vdisk"));
        SpUtils.putSpValue("test", "count", 3);
        SpUtils.putSpValue("test", "flag", true);
        SpUtils.putSpValue("test", "time", 42L);

        assertEquals("vdisk", SpUtils.getSpValue("test", "name", ""));
        assertEquals(Integer.valueOf(3), SpUtils.getSpValue("test", "count", 0));
        assertEquals(Boolean.TRUE, SpUtils.getSpValue("test", "flag", false));
        assertEquals(Long.valueOf(42L), SpUtils.getSpValue("test", "time", 0L));
        // "other" is never written, so the default 7 is returned.
        assertEquals(Long.valueOf(7L), SpUtils.getSpValue("other", "time", 7L));
    }

    @Test
    public void stringSetsAddAndRemoveOneValue() {
        SpUtils.addToStringSet("test", "set", "a");
        SpUtils.addToStringSet("test", "set", "b");
        // Removing "a" must leave "b" in place, so removal drops one member and not the whole set.
        SpUtils.removeFromStringSet("test", "set", "a");

        assertTrue(SpUtils.stringSetContains("test", "set", "b"));
        assertEquals(false, SpUtils.stringSetContains("test", "set", "a"));
    }
}
