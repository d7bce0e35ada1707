/*
 * Checks that a boolean saved through PreferenceStore reads back, and that a key never saved
 * returns the caller's default, whichever default is passed. Sdk must be initialised first so that
 * PreferenceStore has a context.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdk.util.Sdk;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void savedBooleanReadsBackAndUnsavedKeyGivesDefault() {
        Sdk.Options options = new Sdk.Options();
        options.name = "m4399ea";
        Sdk.init(RuntimeEnvironment.getApplication(), options);

        PreferenceStore.saveBoolean("key_cdkey", true);
        assertTrue(PreferenceStore.getBooleanValue("key_cdkey", false));
        // The unsaved key is read with both defaults to show that the result comes from the
        // default and not from a stored false or true.
        assertTrue(PreferenceStore.getBooleanValue("never_saved", true));
        assertFalse(PreferenceStore.getBooleanValue("never_saved", false));
    }
}
