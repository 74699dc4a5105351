/*
 * Shows one location sample in a dialog: a table of its cell infos and a header with the sample's
 * time and coordinates. newInstance() puts the sample in the public survey field, and
 * onCreateDialog() reads that field, so it must be set before the dialog is built. With a null
 * survey, the table and header are left as the layout inflates them.
 */
package app.devicemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.location.model.LocationSample;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.customcontrols.btstableview.BtsTableView;

public class CellsDialogFragment extends DialogFragment {

    public LocationSample survey;

    public static CellsDialogFragment newInstance (LocationSample survey) {

        CellsDialogFragment fragment = new CellsDialogFragment();
        fragment.survey = survey;

        return fragment;
    }


    public Button exitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Delegates to the superclass; the content comes from onCreateDialog().
        return super.onCreateView (inflater, container, savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
        View view = View.inflate(getContext(), R.layout.show_cells_dialog, null);
        builder.setView(view);

        // The dialog is created before the exit button is wired so that the click listener can
        // capture it as a final local and dismiss it.
        final Dialog dialog = builder.create();

        BtsTableView table = view.findViewById(R.id.showCellsBTStable);
        if (survey != null)
            table.setData(survey.getCellInfos(), this);

        TextView txt_map_survey_title = view.findViewById(R.id.txt_map_survey_title);
        if (survey != null) {
            // getTimestamp() is treated as epoch milliseconds by Date. The header has three lines:
            // the formatted time, the latitude and the longitude.
            String pointInfo = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(survey.getTimestamp())) + "\n" +
                                                    survey.getLatitude() + "\n" +
                                                    survey.getLongitude();

            txt_map_survey_title.setText(pointInfo);
        }

         //Bottone per chiudere il dialog
        exitButton = view.findViewById(R.id.exitDialogBtn);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Taps outside the dialog do not close it, so the exit button is the on-screen way to
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

}
