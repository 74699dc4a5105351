/*
 * Shows a cell tower's code, technology, carrier and address in a dialog. newInstance packs the
 * tower into a four-string array in the fragment arguments. onCreateDialog reads that array back
 * by position into four text fields, and an OK button dismisses the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.network.api.CellInfo2;
import net.zalrilix.btstracker.R;

public class CellTowerInfoDialog extends androidx.fragment.app.DialogFragment {

    public static CellTowerInfoDialog newInstance(CellInfo2 cellTower) {
        CellTowerInfoDialog fragment = new CellTowerInfoDialog();
        // Kept in the arguments, so a dialog the system recreates (e.g. on rotation) shows it again.
        Bundle args = new Bundle();
        // The array order is the contract with onCreateDialog: index 0 is the code, 1 the
        // technology, 2 the carrier and 3 the address.
        args.putStringArray("cell_tower", new String[]{cellTower.getCode(), cellTower.getTechnology(), cellTower.getCarrier(), cellTower.getAddress()});
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.fragment.app.FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(activity, R.layout.dialog_cell_tower_info, null);
        AlertDialog dialog = builder.setView(view).create();
        // The fragment must be created through newInstance; otherwise getArguments() returns null
        // here.
        String[] cellTower = getArguments().getStringArray("cell_tower");
        ((TextView) view.findViewById(R.id.cell_tower_title_txt)).setText(cellTower[0]);
        ((TextView) view.findViewById(R.id.cell_tech_txt)).setText(cellTower[1]);
        ((TextView) view.findViewById(R.id.cell_carrier_txt)).setText(cellTower[2]);
        ((TextView) view.findViewById(R.id.cell_address_txt)).setText(cellTower[3]);
        view.findViewById(R.id.cell_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
