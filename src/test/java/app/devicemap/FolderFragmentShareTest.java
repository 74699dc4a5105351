package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.location.model.DirectoryNode;
import app.location.model.FileEntry;
import app.storage.LogFiles;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.DataHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FolderFragmentShareTest {

    /** The screens are static; the activities built here make their own. */
    @Before
    public void setUp() throws Exception {
        for (Field f : FragmentRegistry.class.getFields()) {
            f.set(null, null);
        }
    }

    /** In the device file list (mode 0) the ids are "dir/file"; their copies under ORIGINAL are shared. */
    @Test
    public void sharesTheCopiesOfDeviceFiles() throws Exception {
        // LogFiles keeps the storage folder of the first test run in this JVM; share from there.
        ShadowEnvironment.setExternalStorageDirectory(new File(LogFiles.originalDir).getParentFile().getParentFile().toPath());
        Robolectric.buildActivity(BTSHardware.class).setup();
        DataHandler data = Robolectric.buildActivity(DataHandler.class, new Intent().putExtra("SHOW_REMOTE", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        FolderFragment files = FragmentRegistry.getFolderFragment();
        File copy = new File(LogFiles.originalDir + "20261201/0930.log");
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[264]);
        DirectoryNode dir = new DirectoryNode("20261201", 0, "");
        dir.files.add(new FileEntry("0930.log", "20261201", 264, ""));
        files.buildFileList(Collections.singletonList(dir));
        files.setAllSelected(true);

        files.shareLogs();

        Intent send = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
