/*
 * Checks that UdidManager creates a 62-character udid that checkUdid accepts, stores it in the
 * cn.m4399.analytics preferences and returns it again from a new provider. It also checks that a
 * udid altered in one character, planted both in the preferences and in the hidden file of every
 * folder, is discarded and replaced with a fresh valid one.
 */
package app.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class UdidManagerTest {
    @Before
    public void setUp() {
        Sdk.Options options = new Sdk.Options();
        options.name = "m4399ea";
        Sdk.init(RuntimeEnvironment.getApplication(), options);
    }

    /**
     * The preference file and the udid_key key where UdidManager keeps the udid.
     */
    private static SharedPreferences prefs() {
        return Sdk.getContext().getSharedPreferences("cn.m4399.analytics", Context.MODE_PRIVATE);
    }

    @Test
    public void udidIsValidStoredAndKept() throws Exception {
        UdidManager.UdidProvider provider = UdidManager.create();
        String udid = provider.getUdid();
        assertEquals(62, udid.length());
        // checkUdid returns 0 for a valid udid.
        assertEquals(0, provider.checkUdid(udid));
        assertEquals(udid, prefs().getString("udid_key", ""));
        assertEquals(udid, UdidManager.create().getUdid());
    }

    @Test
    public void tamperedUdidIsReplaced() throws Exception {
        String udid = UdidManager.create().getUdid();
        // Replaces the 21st character with a different letter ('b' if it was 'a', else 'a'), so
        // the string always changes while keeping its length.
        String tampered = udid.substring(0, 20) + (udid.charAt(20) == 'a' ? 'b' : 'a') + udid.substring(21);
        prefs().edit().putString("udid_key", tampered).commit();
        // The tampered value is written to every folder as well, so no valid copy survives for the
        // provider to fall back on.
        for (String folder : UdidManager.getFolderNames()) {
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            FileUtils.writeText(new File(dir, ".sys_idx0"), tampered);
        }

        UdidManager.UdidProvider provider = UdidManager.create();
        String fresh = provider.getUdid();
        assertNotEquals(udid, fresh);
        assertNotEquals(tampered, fresh);
        assertEquals(0, provider.checkUdid(fresh));
        assertEquals(fresh, prefs().getString("udid_key", ""));
    }
}
