/*
 * Checks two LocationUtils helpers. One turns degrees-and-minutes text with a hemisphere letter
 * into signed decimal degrees. The other groups flat file paths into a tree of folder nodes, each
 * holding its files and subfolders.
 */
package app.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.location.model.DirectoryNode;
import app.model.FileNameType;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void dmsToDecimalTurnsDegreesMinutesIntoSignedDegrees() {
        // "4807.038" is 48 degrees 07.038 minutes; 7.038 / 60 = 0.1173, giving 48.1173.
        // "01131.000" is 11 + 31/60 = 11.5167, and W makes it negative.
        assertEquals(48.1173, LocationUtils.dmsToDecimal("4807.038", "N"), 1e-4);
        assertEquals(-11.5167, LocationUtils.dmsToDecimal("01131.000", "W"), 1e-4);
        // Empty text gives exactly 0 rather than throwing.
        assertEquals(0, LocationUtils.dmsToDecimal("", "N"), 0);
    }

    @Test
    public void toDirectoryTreeNestsFilesUnderTheirFolders() {
        // The top-level nodes follow the order in which folders first appear: s1, which holds both
        // logs, and then s2, which holds only subfolder x.
        List<DirectoryNode> tree = LocationUtils.toDirectoryTree(Arrays.asList(
                new FileNameType("s1/a.log"), new FileNameType("s1/b.log"), new FileNameType("s2/x/c.log")));
        assertEquals(2, tree.size());
        assertEquals(2, tree.get(0).getFiles().size());
        assertEquals("x", tree.get(1).getChildren().get(0).getName());
        assertEquals("c.log", tree.get(1).getChildren().get(0).getFiles().get(0).getName());
    }

    @Test
    public void toDirectoryTreeSplitsBackslashPaths() {
        // Backslashes split the path just as slashes do, so s1 becomes the root and x its child.
        List<DirectoryNode> tree = LocationUtils.toDirectoryTree(Arrays.asList(new FileNameType("s1\\x\\c.log")));
        assertEquals("s1", tree.get(0).getName());
        assertEquals("c.log", tree.get(0).getChildren().get(0).getFiles().get(0).getName());
    }
}
