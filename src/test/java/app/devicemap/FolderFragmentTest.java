package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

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
import app.ui.logs.FolderNode;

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

    /** With no device connected the device file list stays empty and its progress dialog closes. */
    @Test
    public void deviceFilesWithoutConnectionCloseTheProgressDialog() throws Exception {
        DataHandler data = DeviceApp.openDataBrowser(0);
        assertNull(DeviceApp.dialog(data, "ACTION_PROGRESS_DIALOG"));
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

    /** Lists a local session folder "tree" of two files (mode 1); returns its group position. */
    private static int listLocalFolderOfTwo() throws Exception {
        for (String name : new String[]{"a.txt", "b.txt"}) {
            File file = new File(LogFiles.clearDir + "tree/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[1]);
        }
        DeviceApp.openDataBrowser(1);
        DeviceApp.await(() -> FragmentRegistry.getFolderFragment().folderAdapter.getGroupCount() > 0);
        return FragmentRegistry.getFolderFragment().folders.indexOf(new FolderNode("tree", ""));
    }

    /** Clicks the check box of a folder row (child -1) or of a file row. */
    private static void clickCheck(FolderFragment files, int group, int child) {
        FrameLayout parent = new FrameLayout(files.getContext());
        View row = child < 0 ? files.folderAdapter.getGroupView(group, false, null, parent)
                : files.folderAdapter.getChildView(group, child, false, null, parent);
        row.findViewById(child < 0 ? R.id.folder_check : R.id.file_check).performClick();
    }

    /** Unchecking a file drops it from the selection only, also after select-all or a cleared selection. */
    @Test
    public void uncheckingAFileLeavesTheTreeWhole() throws Exception {
        int group = listLocalFolderOfTwo();
        FolderFragment files = FragmentRegistry.getFolderFragment();
        files.setAllSelected(true);
        clickCheck(files, group, 0);
        assertEquals(2, files.folders.get(group).getFiles().size());
        FolderNode selected = files.folderAdapter.getSelectedGroups().get(group);
        assertEquals("b.txt", selected.getFiles().get(0).getName());
        assertEquals(1, selected.getFiles().size());

        files.folderAdapter.clearSelection();
        clickCheck(files, group, 1);
        assertTrue(files.folderAdapter.getSelectedGroups().isEmpty());
    }

    /** Checking a folder that the adapter's select-all already took keeps the folder's files. */
    @Test
    public void checkingAFolderAfterSelectAllKeepsItsFiles() throws Exception {
        int group = listLocalFolderOfTwo();
        FolderFragment files = FragmentRegistry.getFolderFragment();
        files.folderAdapter.selectAll(true);
        clickCheck(files, group, -1);
        assertEquals(2, files.folders.get(group).getFiles().size());
        assertEquals(2, files.folderAdapter.getSelectedGroups().get(group).getFiles().size());
    }
}
