/*
 * Checks that FileUtils.writeText creates missing parent folders and replaces earlier content, and
 * that readText returns null for a missing file. It also checks that a multi-byte character
 * sitting on a read-buffer boundary comes back intact.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeTextCreatesParentsAndReplacesTheText() {
        File file = new File(folder.getRoot(), "a/b/c.txt");
        assertTrue(FileUtils.writeText(file, "old text"));
        // The shorter second text must fully replace the first, leaving no tail of "old text"
        // behind.
        assertTrue(FileUtils.writeText(file, "new"));
        assertEquals("new", FileUtils.readText(file));
        assertNull(FileUtils.readText(new File(folder.getRoot(), "missing.txt")));
    }

    @Test
    public void readTextKeepsACharacterThatSpansTwoChunks() {
        StringBuilder text = new StringBuilder();
        // 8191 ASCII bytes come first, so in UTF-8 the first three-byte Chinese character starts
        // at byte 8191 and crosses the 8192-byte mark.
        for (int i = 0; i < 8 * 1024 - 1; i++) {
            text.append('a');
        }
        text.append("兑换码");
        File file = new File(folder.getRoot(), "long.txt");
        assertTrue(FileUtils.writeText(file, text.toString()));
        assertEquals(text.toString(), FileUtils.readText(file));
    }
}
