package app.devicemap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.location.model.CellInfo2;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;

public class DbDataFragment extends Fragment {

    public BtsTableView table;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.show_dbdata_fragment, container, false);

        table = rootView.findViewById(R.id.btsTable);

        return rootView;
    }


    /**
     * table is set in onCreateView(), so this must run after the view is created. A null or empty list shows
     * the no-data message.
     */
    public void showCells(List<CellInfo2> list) {

        if (list == null || list.size() <= 0) {

            showNoData();
            return;
        }

        table.setData(list, FragmentRegistry.getDataLogFragment());
    }


    public final void showNoData () {

        // Clears the rows before the message is shown.
        table.setData(null, null);
        table.setNoDataMessage(getString(R.string.NoData));
    }
}
