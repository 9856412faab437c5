/*
 * Exercises small helpers under Robolectric: hex encoding and wildcard matching in StringUtils,
 * the status bar height with a per-model exception, hiding and showing the launcher activity, and
 * icon lookup.
 */
package com.drarivik.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cmcm.style.christmas.MainActivity;
import com.cmcm.style.christmas.utils.IconUtils;
import com.cmcm.style.christmas.utils.PackageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void hexStrings() {
        // Each byte gives two lowercase digits, so 0 keeps its leading zero and 0xa7 keeps its
        // unsigned value; an empty array gives "" and null gives null.
        assertEquals("00a77f", StringUtils.toHexString(new byte[] {0, (byte) 0xa7, 0x7f}));
        assertEquals("", StringUtils.toHexString(new byte[0]));
        assertNull(StringUtils.toHexString(null));
    }

    @Test
    public void wildcards() {
        // "?" stands for zero or one character, so it matches "ac" and "abc" but not the two
        // characters in "abbc".
        assertTrue(StringUtils.wildcardMatch("a?c", "ac"));
        assertTrue(StringUtils.wildcardMatch("a?c", "abc"));
        assertFalse(StringUtils.wildcardMatch("a?c", "abbc"));
        assertTrue(StringUtils.wildcardMatch("*.txt", "crash.txt"));
        assertFalse(StringUtils.wildcardMatch("*.txt", "crash.zip"));
        // "*" may span several characters, as "xx" and "yy" do here. An empty pattern matches null
        // text, while "*" does not match the empty string.
        assertTrue(StringUtils.wildcardMatch("a*b*c", "axxbyyc"));
        assertTrue(StringUtils.wildcardMatch("", null));
        assertFalse(StringUtils.wildcardMatch("*", ""));
    }

    @Test
    public void statusBarHeightIsZeroOnListedModels() {
        assertTrue(StatusBarHelper.getStatusBarHeight(app) > 0);
        // The default Robolectric device reports a positive height; a Samsung GT-I9300 is expected
        // to give 0.
        ShadowBuild.setModel("GT-I9300");
        ShadowBuild.setBrand("samsung");
        assertEquals(0, StatusBarHelper.getStatusBarHeight(app));
    }

    @Test
    public void hideAndShowTheLauncherActivity() {
        PackageManager pm = app.getPackageManager();
        ComponentName main = new ComponentName(app, MainActivity.class);
        PackageUtil.hideApp(app);
        // hideApp disables MainActivity's component, and showApp returns it to DEFAULT rather than
        // to an explicit ENABLED state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
        PackageUtil.showApp(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(main));
    }

    @Test
    public void iconsAreCharacters() {
        assertEquals("\uf004", IconUtils.getIcon(IconUtils.DATE_ICON_WEATHER_LIGHT_SNOW));
        // A code point above U+FFFF comes back as a surrogate pair, two chars long.
        assertEquals(2, IconUtils.getIcon(0x1F384).length());
    }
}
