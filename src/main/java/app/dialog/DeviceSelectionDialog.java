/*
 * Lists nearby BLE devices while a scan runs and hands the chosen one to the hosting activity.
 * onCreateDialog builds an empty list and adapter, then starts discovery with this dialog as the
 * ScanListener. Each found or updated device goes through addDevice, which filters, deduplicates
 * and refreshes the list. A tap, or the reappearance of the device given to newInstance, calls
 * onSelected and dismisses the dialog, and onDismiss stops discovery.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.ble.transport.BleTransport;
import app.ble.transport.CommandQueue;
import app.devicemap.AppState;
import app.devicemap.DeviceListAdapter;
import bluetooth.connection.BleDevice;
import bluetooth.connection.ScanListener;
import net.zalrilix.btstracker.R;

public class DeviceSelectionDialog
        extends androidx.fragment.app.DialogFragment implements ScanListener {

    public List<CommandQueue> devices;
    public DeviceListAdapter adapter;
    public DeviceSelectedListener listener;
    /**
     * This is the device passed to newInstance. When a scan result equals it, addDevice selects it
     * without a tap. A null value turns off auto-selection.
     */
    public BleTransport selectedDevice;

    public interface DeviceSelectedListener {
        void onSelected(BleDevice device);
    }

    public static DeviceSelectionDialog newInstance(BleTransport device) {
        DeviceSelectionDialog fragment = new DeviceSelectionDialog();
        fragment.selectedDevice = device;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, listener stays null: taps do nothing and
        // auto-selection is skipped.
        if (context instanceof DeviceSelectedListener) {
            listener = (DeviceSelectedListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View view = View.inflate(getContext(), R.layout.dialog_device_selection, null);
        builder.setView(view);
        ListView listView = view.findViewById(R.id.list_view_device);
        devices = new ArrayList<>();
        adapter = new DeviceListAdapter(getActivity(), devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Without a listener the tap is ignored and the dialog stays open.
                if (listener != null) {
                    listener.onSelected(devices.get(position).getDevice());
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // startDiscovery here is paired with cancelDiscovery in onDismiss, so scanning callbacks stop
        // when the dialog closes.
        AppState.discoveryManager.startDiscovery(this);

        adapter.notifyDataSetChanged();
        return builder.create();

    }

    /**
     * Devices whose name is null or blank are skipped; for example, "  " trims to empty.
     * Duplicates are found with indexOf, which uses BleTransport.equals, so an update for a device
     * already listed adds no second row.
     */
    public final void addDevice(final BleDevice device) {
        if (device.getName() == null || device.getName().trim().isEmpty()) {
            return;
        }

        BleTransport newDevice = new BleTransport(device.getName(), device.getAddress(), device);

        if(devices.indexOf(newDevice) == -1){
            devices.add(newDevice);
        }

        // The previously chosen device showed up again: pick it without user interaction
        if(selectedDevice != null && selectedDevice.equals(newDevice) && listener !=null){
            AppState.connection = null;
            listener.onSelected(newDevice.getDevice());
            dismiss();
        }

        // runOnUiThread runs the refresh on the main thread: right away if the caller is already
        // on it, otherwise by posting it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDeviceFound(BleDevice device) {
        addDevice(device);
    }

    @Override
    public void onDeviceUpdated(BleDevice device) {
        addDevice(device);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the scan started in onCreateDialog, whichever way the dialog closed.
        AppState.discoveryManager.cancelDiscovery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
