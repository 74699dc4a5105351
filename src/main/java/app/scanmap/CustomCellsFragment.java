/*
 * Keeps the cells of the latest sample whose key matches the saved custom filter and shows them in
 * a table, together with the sample's position and time. showMeasurement stores the sample's cells
 * and passes them to applyFilter. Confirming the filter dialog runs applyFilter again on the
 * stored cells. clearCells empties both lists and blanks the views. applyFilter tells the
 * notification helper only when the set of matched keys differs from the previous result. Every
 * view update is posted to the UI thread.
 */
package app.scanmap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.storage.SettingsPrefs;
import app.ui.customcells.CustomCellsDialog;
import app.ui.customcells.CustomCellsListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;

public class CustomCellsFragment extends Fragment {


    /**
     * Dialog for editing the filter; confirming it filters the stored cells again, so a new filter
     * shows without waiting for a sample.
     */
    public CustomCellsDialog filterDialog = new CustomCellsDialog();
    public TextView dateView;
    public TextView latitudeView;
    public TextView longitudeView;
    public BtsTableView table;
    public TextView foundView;
    /**
     * Cells of the most recent sample, replaced on each showMeasurement and read again when the
     * filter dialog is confirmed.
     */
    public List<CellInfo2> cells = new ArrayList<>();
    /**
     * Last result of applyFilter, kept so the next result can be compared with it by key.
     */
    public List<CellInfo2> filteredCells = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View myView = inflater.inflate(R.layout.fragment_custom_cells, container, false);

        dateView = myView.findViewById(R.id.cc_dat);
        latitudeView = myView.findViewById(R.id.cc_lat);
        longitudeView = myView.findViewById(R.id.cc_long);
        table = myView.findViewById(R.id.cc_table);
        foundView = myView.findViewById(R.id.cc_found);

        myView.findViewById(R.id.settingsCells)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        filterDialog.showWithListener(new CustomCellsListener() {
                            @Override
                            public void onConfirm() {
                                applyFilter(cells);
                            }
                        }, getParentFragmentManager(), "customCellsFilterDialog");
                    }
                });

        return myView;

    }

    /** Compares both lists by their sorted cell keys. */
    public final boolean sameCells(List<CellInfo2> a1, List<CellInfo2> a2){
        // A null list or a size mismatch counts as different, so the first non-empty match against
        // an empty previous result notifies.
        if (a1 == null || a2 == null || a1.size() != a2.size())
            return false;

        List<String> a1_keys = new ArrayList<>();
        List<String> a2_keys = new ArrayList<>();
        // Sizes are known to be equal here, so one loop collects both key lists. Sorting makes
        // order irrelevant: keys [b, a] and [a, b] are the same. Duplicates still count: [a, a]
        // and [a, b] differ.
        for (int i=0; i < a1.size();i++ ){
            a1_keys.add(a1.get(i).getKey());
            a2_keys.add(a2.get(i).getKey());
        }
        Collections.sort(a1_keys);
        Collections.sort(a2_keys);
        for (int i=0; i < a1_keys.size(); i++){
            if (!a1_keys.get(i).equals(a2_keys.get(i)))
                return false;
        }
        return true;
    }


    /**
     * Both lists are emptied even when the fragment is detached; the views are only touched while
     * it is added.
     */
    public void clearCells() {
        cells.clear();
        filteredCells.clear();
        if (!isAdded())
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                longitudeView.setText(null);
                dateView.setText(null);
                latitudeView.setText(null);
                foundView.setText(null);
                table.setData(null,null);
            }
        });
    }

    public void showMeasurement(final LocationSample measurement) {

        try {
            // With no sample while paused and a filter is set, the table is not cleared and shows
            // a waiting message instead.
            if (measurement == null && isAdded() && AppState.paused && SettingsPrefs.getCustomCellsFilter().length() > 0){
                table.setNoDataMessage(getString(R.string.table_waiting_for_data));
                return;
            }
            if (measurement == null || !isAdded()) {
                clearCells();
                return;
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A value of -1 marks a missing coordinate. "#.####" keeps at most four
                        // decimals, so 50.123456 shows as "50.1235".
                        if (measurement.getLatitude() != -1 && measurement.getLongitude() != -1) {
                            DecimalFormat df = new DecimalFormat("#.####");
                            latitudeView.setText(df.format(measurement.getLatitude()));
                            longitudeView.setText(df.format(measurement.getLongitude()));
                        } else {
                            latitudeView.setText(null);
                            longitudeView.setText(null);
                        }

                        SimpleDateFormat dmyHmsFORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                        // A timestamp of -1 leaves the previous date on screen.
                        if (measurement.getTimestamp() != -1) {
                            Date date = new Date(measurement.getTimestamp());
                            dateView.setText(dmyHmsFORMATTER.format(date));
                        }
                    }
                });
            }
            // The cells are stored and filtered on the calling thread, while the text above is set
            // later on the UI thread.
            cells = measurement.getCellInfos();
            applyFilter(cells);
        }

        catch (Exception e){
            // Any failure in these steps is printed and dropped, so the caller never sees it.
            e.printStackTrace();
        }

    }

    public final void applyFilter(List<CellInfo2> cells) {

        String filter = SettingsPrefs.getCustomCellsFilter();
        final List<CellInfo2> fcArray = new ArrayList<>();
        // With an empty filter nothing is matched and the table is emptied. Each key is tried
        // first as a plain substring and then as a regex found anywhere in the key, so "^26"
        // matches keys that start with 26. A filter that is not a valid pattern throws for each
        // cell that has no substring match, and that cell is skipped.
        if (!filter.isEmpty()) {
            for (CellInfo2 ci : cells) {
                if (ci.getKey().contains(filter)) {
                    fcArray.add(ci);
                } else {
                    //check for regex
                    try {
                        Pattern p = Pattern.compile(filter);
                        Matcher m = p.matcher(ci.getKey());
                        if (m.find()) {
                            fcArray.add(ci);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The notification helper is told only when the set of matched keys changes, not on every
        // sample.
        if (!sameCells(fcArray, filteredCells))
            AppState.notificationHelper.onCustomCellsChanged();

        // Stored after the comparison, so the next call compares against this result.
        filteredCells = fcArray;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                foundView.setText(fcArray.size() +"");
                table.setData(fcArray, FragmentRegistry.getFilterFragment());
            }
        });
    }

}
