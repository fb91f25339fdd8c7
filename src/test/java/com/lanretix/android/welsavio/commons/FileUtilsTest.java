/*
 * Checks the FileUtils helpers: writing replaces a file's contents, reading joins lines, deleting
 * removes a whole tree, and path joining drops null parts.
 */
package com.lanretix.android.welsavio.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The file helpers the log and settings files are written, read and cleared with. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeReplacesAndReadJoinsLines() throws Exception {
        File file = folder.newFile("settings.txt");
        assertTrue(FileUtils.writeStringFile(file, "first"));
        // The second write replaces "first" rather than appending to it.
        assertTrue(FileUtils.writeStringFile(file, "a\nb"));
        // Lines are joined with no separator, so "a\nb" reads back as "ab".
        assertEquals("ab", FileUtils.readStringFile(file));
        assertNull(FileUtils.readStringFile(new File(folder.getRoot(), "missing")));
        // The parent directories are not created, so writing into a missing directory returns
        // false.
        assertFalse(FileUtils.writeStringFile(new File(folder.getRoot(), "no/such/dir/x"), "x"));
    }

    @Test
    public void forceDeleteRemovesTheWholeTree() throws Exception {
        // Creates logs/sub; top is logs, so the delete has to recurse through a folder and a file.
        File dir = folder.newFolder("logs", "sub");
        assertTrue(FileUtils.writeStringFile(new File(dir, "x.txt"), "x"));
        File top = dir.getParentFile();

        FileUtils.forceDelete(top);
        assertFalse(top.exists());
        // A null argument is accepted without throwing.
        FileUtils.forceDelete(null);
    }

    @Test
    public void pathsJoinOnlyWhatIsGiven() {
        assertEquals("/a/b", FileUtils.joinPath("/a", "b"));
        // A null child gives back the parent unchanged, while resolvePath with a null base gives
        // null.
        assertEquals("/a", FileUtils.joinPath("/a", null));
        assertNull(FileUtils.resolvePath(null, "b"));
    }
}
