/*
 * Keeps one instance of each screen fragment in static fields, created on the first get call and
 * returned unchanged after that. Other classes, such as FolderFragment, push data into these
 * fragments by fetching them here. Two lookups map string ids to main-screen or data-screen
 * fragments, each with a default for unknown ids. A single eagerly created registry object also
 * offers updateScanCount, which posts a text change to the hardware activity's UI thread.
 */
package app.devicemap;

import androidx.fragment.app.Fragment;

import app.scanmap.CustomCellsFragment;
import app.scanmap.DataFragment;
import app.scanmap.LastScanPathFragment;
import app.scanmap.PhoneScanFragment;
import app.scanmap.PhoneStatusFragment;
import app.scanmap.StatusFragment;

import net.zalrilix.btstracker.BTSHardware;
import net.zalrilix.btstracker.R;

public class FragmentRegistry {
    public static StatusFragment defaultFragment;
    public static PhoneStatusFragment phoneStatusFragment;
    public static DataFragment logFragment;
    public static PhoneScanFragment phoneLogFragment;
    public static FolderFragment folderFragment;
    public static CellsMapFragment dataMapFragment;
    public static DbDataFragment dataLogFragment;
    public static CellDataFragment cellsFragment;
    public static DeviceMapFragment deviceMapFragment;
    public static LastScanPathFragment mainMapFragment;
    public static CustomCellsFragment filterFragment;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final FragmentRegistry instance = new FragmentRegistry();

    public static FragmentRegistry getInstance() {
        return instance;
    }

    /**
     * Shows a scan count reported by the device in the main screen's scan count text, as
     * DataFragment.onStatus does; a negative (unknown) count clears it. Callable from any thread.
     */
    public void updateScanCount(final int count) {
        // Read once into a local, so the posted runnable uses the same activity that posted it;
        // AppState.hardware must not be null.
        final BTSHardware hardware = AppState.hardware;
        hardware.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // count picks the plural form and also fills the number in, so 1 gives the
                // singular form showing "1".
                hardware.scanCountView.setText(count < 0 ? null
                        : hardware.getResources().getQuantityString(R.plurals.scan_count, count, count));
            }
        });
    }

    public static CellDataFragment getCellsFragment() {
        // Each getter follows this pattern: it creates the fragment on the first call, stores it
        // and returns the stored one afterwards. The null check is not synchronized.
        return cellsFragment == null ? (cellsFragment = new CellDataFragment()) : cellsFragment;
    }

    public static CustomCellsFragment getFilterFragment() {
        return filterFragment == null ? (filterFragment = new CustomCellsFragment()) : filterFragment;
    }

    public static DataFragment getLogFragment() {
        return logFragment == null ? (logFragment = new DataFragment()) : logFragment;
    }

    /**
     * A null id throws NullPointerException, because switching on a null String does.
     */
    public static Fragment getDataFragment(String id) {
        switch (id) {
            case "data_frag_map":
                return getDataMapFragment();
            case "data_frag_cells":
                return getCellsFragment();
            case "data_frag_log":
                return getDataLogFragment();
            // Any id other than the three above, "data_frag_folder" for example, gets the folder
            // fragment.
            default:
                return getFolderFragment();
        }
    }

    public static DbDataFragment getDataLogFragment() {
        return dataLogFragment == null ? (dataLogFragment = new DbDataFragment()) : dataLogFragment;
    }

    public static DeviceMapFragment getDeviceMapFragment() {
        return deviceMapFragment == null ? (deviceMapFragment = new DeviceMapFragment()) : deviceMapFragment;
    }

    public static FolderFragment getFolderFragment() {
        return folderFragment == null ? (folderFragment = new FolderFragment()) : folderFragment;
    }

    public static LastScanPathFragment getMainMapFragment() {
        return mainMapFragment == null ? (mainMapFragment = new LastScanPathFragment()) : mainMapFragment;
    }

    public static Fragment getMainFragment(String id) {
        switch (id) {
            case "main_frag_map":
                return getMainMapFragment();
            case "main_frag_log":
                return getLogFragment();
            case "main_frag_phone_log":
                return getPhoneLogFragment();
            case "main_frag_filter":
                return getFilterFragment();
            case "main_frag_phone_status":
                return getPhoneStatusFragment();
            // Any id not listed above gets the status fragment.
            default:
                return getDefaultFragment();
        }
    }

    public static PhoneScanFragment getPhoneLogFragment() {
        return phoneLogFragment == null ? (phoneLogFragment = new PhoneScanFragment()) : phoneLogFragment;
    }

    public static PhoneStatusFragment getPhoneStatusFragment() {
        return phoneStatusFragment == null ? (phoneStatusFragment = new PhoneStatusFragment()) : phoneStatusFragment;
    }

    public static CellsMapFragment getDataMapFragment() {
        return dataMapFragment == null ? (dataMapFragment = new CellsMapFragment()) : dataMapFragment;
    }

    public static StatusFragment getDefaultFragment() {
        return defaultFragment == null ? (defaultFragment = new StatusFragment()) : defaultFragment;
    }
}
