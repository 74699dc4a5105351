/*
 * Edits one column filter, made of a text value and a comparison operator. showNewFilter or
 * showEditFilter sets the column, listener, text and operator. onCreateView then labels the field,
 * picks a spinner for the column and preselects the operator, and onResume fills in the text. OK
 * maps the spinner position back to a FilterOperator and passes text, column and operator to
 * onSave. Delete calls onDelete with the column, and both buttons clear the field and dismiss.
 */
package app.ui.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import net.zalrilix.btstracker.R;

public class FilterDialog extends androidx.fragment.app.DialogFragment {
    public String initialText = "";
    public FilterField column = FilterField.CellCode;
    public EditText filterInput;
    public FilterOperator operator;
    public FilterListener listener;

    public FilterDialog() {
        super();
    }

    /**
     * Resets the text to empty and the operator to EqualTo. Both fields are read when the view is
     * built and in onResume.
     */
    public void showNewFilter(FilterField column, FilterListener listener, FragmentManager manager, String tag) {
        this.column = column;
        this.listener = listener;
        // show only commits a transaction, so the text and operator assigned after it are set
        // before onCreateView and onResume read them.
        show(manager, tag);
        initialText = "";
        operator = FilterOperator.EqualTo;
    }

    /**
     * initialText must not be null, since onResume calls length() on it.
     */
    public void showEditFilter(FilterField column, FilterListener listener, FragmentManager manager, String tag, String initialText, FilterOperator operator) {
        this.column = column;
        this.listener = listener;
        show(manager, tag);
        this.initialText = initialText;
        this.operator = operator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);

        View rootView = inflater.inflate(R.layout.filter_dialog_layout, container, false);
        // The label is picked by column. Tech is the fallback for any value other than CellCode or
        // Power.
        String name = column == FilterField.CellCode ? getString(R.string.cellcode) + ":" : column == FilterField.Power ? getString(R.string.power) + ":" : getString(R.string.tech) + ":";

        ((TextView) rootView.findViewById(R.id.lblfilterName)).setText(name);

        Spinner filterSpinner;
        filterInput = rootView.findViewById(R.id.txtFilter);

        // Power uses the numeric spinner, with positions 0 EqualTo, 1 GreaterThan and 2 LessThan.
        // Other columns use the text spinner, with 0 EqualTo and 1 Contains. An operator that
        // spinner does not list, such as GreaterThan on CellCode, leaves the spinner at its
        // default position.
        if (column == FilterField.Power) {
            filterSpinner = rootView.findViewById(R.id.spinFilterNum);
            if (operator == FilterOperator.EqualTo) {
                filterSpinner.setSelection(0);
            } else if (operator == FilterOperator.GreaterThan) {
                filterSpinner.setSelection(1);
            } else if (operator == FilterOperator.LessThan) {
                filterSpinner.setSelection(2);
            }
        } else {
            filterSpinner = rootView.findViewById(R.id.spinFilterText);
            if (operator == FilterOperator.EqualTo) {
                filterSpinner.setSelection(0);
            } else if (operator == FilterOperator.Contains) {
                filterSpinner.setSelection(1);
            }
        }

        // Only the chosen spinner is made visible here; the other keeps the visibility the layout
        // gives it.
        filterSpinner.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterOperator operation = null;
                // The spinner id picks the mapping, so it matches the choice made above. For
                // example, numeric position 1 becomes GreaterThan.
                if (filterSpinner.getId() == R.id.spinFilterNum) {
                    if (filterSpinner.getSelectedItemPosition() == 0) {
                        operation = FilterOperator.EqualTo;
                    } else if (filterSpinner.getSelectedItemPosition() == 1) {
                        operation = FilterOperator.GreaterThan;
                    } else if (filterSpinner.getSelectedItemPosition() == 2) {
                        operation = FilterOperator.LessThan;
                    }
                } else {
                    if (filterSpinner.getSelectedItemPosition() == 0) {
                        operation = FilterOperator.EqualTo;
                    } else if (filterSpinner.getSelectedItemPosition() == 1) {
                        operation = FilterOperator.Contains;
                    }
                }

                // Any position not matched above falls back to EqualTo.
                if (operation == null) operation = FilterOperator.EqualTo;

                // The text is passed as typed and is not parsed, even for Power: "-80" stays a
                // string.
                listener.onSave(filterInput.getText().toString(), column, operation);
                filterInput.setText("");
                dialog.dismiss();
            }
        });

        rootView.findViewById(R.id.btnDelFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(column);
                filterInput.setText("");
                dialog.dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // Text is restored here rather than in onCreateView. The cursor goes to the end of it.
        super.onResume();
        filterInput.setText(initialText);
        filterInput.setSelection(initialText.length());
    }
}
