package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.location.model.DirectoryNode;
import app.location.model.FileEntry;
import app.storage.LogFiles;

@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    /** Opens the device files screen and selects every folder it lists. */
    private static FolderFragment openAndSelectAll(DeviceApp app) {
        shadowOf(app.main).clickMenuItem(R.id.menu_device_files);
        DataHandler data = DeviceApp.nextActivity(app.main, DataHandler.class);
        FolderFragment files = FragmentRegistry.getFolderFragment();
        DeviceApp.await(() -> files.folderAdapter.getGroupCount() == 2);
        data.findViewById(R.id.data_select_all_img).performClick();
        return files;
    }

    @Test
    public void listsTheDeviceFilesAndDownloadsTheSelectedOnes() throws Exception {
        DeviceApp app = DeviceApp.connected();
        FolderFragment files = openAndSelectAll(app);
        assertEquals("0930.log", files.folders.get(0).getFiles().get(0).getName());
        assertEquals("20261202/1015.log", files.folders.get(1).getFiles().get(0).getId());

        files.getView().findViewById(R.id.showLogBtn).performClick();
        File clear = new File(LogFiles.clearDir + "20261201/0930.log");
        DeviceApp.await(() -> clear.length() > 0 && new File(LogFiles.clearDir + "20261202/1015.log").length() > 0);
        ShadowLooper.idleMainLooper();
        assertTrue(new String(Files.readAllBytes(clear.toPath())).contains(String.valueOf(0x3F4C)));
        app.close();
    }

    @Test
    public void deletesTheSelectedFilesOnTheDevice() throws Exception {
        DeviceApp app = DeviceApp.connected();
        FolderFragment files = openAndSelectAll(app);
        files.getView().findViewById(R.id.deleteLogsBtn).performClick();
        DeviceApp.dialog(files.getActivity(), "del_confirm").getDialog().findViewById(R.id.btn_confirm_positive).performClick();
        DeviceApp.await(() -> files.folders.isEmpty());
        assertTrue(app.device.files().isEmpty());
        app.close();
    }

    /** In the device file list (mode 0) the ids are "dir/file"; their copies under ORIGINAL are shared. */
    @Test
    public void sharesTheCopiesOfDeviceFiles() throws Exception {
        // LogFiles keeps the storage folder of the first test run in this JVM; share from there.
        ShadowEnvironment.setExternalStorageDirectory(new File(LogFiles.originalDir).getParentFile().getParentFile().toPath());
        DataHandler data = DeviceApp.openDataBrowser(0);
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
