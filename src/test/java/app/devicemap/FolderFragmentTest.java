package app.devicemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import net.zalrilix.btstracker.DataHandler;
import net.zalrilix.btstracker.DeviceApp;
import net.zalrilix.btstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.dialog.ConfirmDialog;
import app.storage.LogFiles;

@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    /**
     * Opens the device files screen and selects every folder it lists.
     */
    static FolderFragment openAndSelectAll(DeviceApp app) {
        shadowOf(app.main).clickMenuItem(R.id.menu_device_files);
        DataHandler data = Robolectric.buildActivity(DataHandler.class, shadowOf(app.main).getNextStartedActivity()).setup().get();
        FolderFragment files = FragmentRegistry.getFolderFragment();
        app.waitFor(() -> files.folderAdapter.getGroupCount() == 2);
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
        app.waitFor(() -> clear.length() > 0 && new File(LogFiles.clearDir + "20261202/1015.log").length() > 0);
        ShadowLooper.idleMainLooper();
        assertTrue(new String(Files.readAllBytes(clear.toPath())).contains(String.valueOf(0x3F4C)));
        app.close();
    }

    @Test
    public void deletesTheSelectedFilesOnTheDevice() throws Exception {
        DeviceApp app = DeviceApp.connected();
        FolderFragment files = openAndSelectAll(app);
        files.getView().findViewById(R.id.deleteLogsBtn).performClick();
        ShadowLooper.idleMainLooper();
        ConfirmDialog confirm = (ConfirmDialog) files.getActivity().getSupportFragmentManager().findFragmentByTag("del_confirm");
        confirm.getDialog().findViewById(R.id.btn_confirm_positive).performClick();
        app.waitFor(() -> files.folders.isEmpty());
        assertTrue(app.device.files().isEmpty());
        app.close();
    }
}
