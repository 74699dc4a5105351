/*
 * Backs a list view with CommandQueue entries, filling one row layout per entry with its name and
 * address. Row views are reused through a ViewHolder kept in each view's tag. The devices list is
 * stored as given and not copied.
 */
package app.devicemap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.zalrilix.btstracker.R;

import app.ble.transport.CommandQueue;

// Adapter showing the name and address of each device.
public class DeviceListAdapter extends BaseAdapter {
    public List<CommandQueue> devices;
    public Context context;

    public DeviceListAdapter(Context context, List<CommandQueue> devices) {
        super();
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public CommandQueue getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id of -1, so ids cannot tell rows apart.
        return -1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle. A recycled view already
        // carries its ViewHolder, which saves the findViewById lookups.
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.device_name, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.device_name);
            viewHolder.addressView = convertView.findViewById(R.id.device_address);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        CommandQueue device = devices.get(i);
        viewHolder.nameView.setText(device.getName());
        viewHolder.addressView.setText(device.getAddress());

        return convertView;
    }
    public class ViewHolder {
        public TextView nameView;
        public TextView addressView;
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        // No autofill options are offered; an empty array is returned.
        return new CharSequence[0];
    }
}
