package app.ui.filter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import b.k.a.i;
import net.zalrilix.btstracker.R;

/**
 * Edits one column's filter text and operator, then reports the result through FilterListener.
 */
public class FilterDialog extends b.k.a.c_2 {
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
     * built and in b1.
     */
    public void showNewFilter(FilterField column, FilterListener listener, i manager, String tag) {
        this.column = column;
        this.listener = listener;
        d2(manager, tag);
        initialText = "";
        operator = FilterOperator.EqualTo;
    }

    /**
     * initialText must not be null, since b1 calls length() on it.
     */
    public void showEditFilter(FilterField column, FilterListener listener, i manager, String tag, String initialText, FilterOperator operator) {
        this.column = column;
        this.listener = listener;
        d2(manager, tag);
        this.initialText = initialText;
        this.operator = operator;
    }

    @Override
    public View K0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = X1();
        dialog.setCanceledOnTouchOutside(true);

        View rootView = inflater.inflate(R.layout.filter_dialog_layout, container, false);
        // Any column other than CellCode or Power gets the Tech label.
        String name = column == FilterField.CellCode ? n0(R.string.cellcode) + ":" : column == FilterField.Power ? n0(R.string.power) + ":" : n0(R.string.tech) + ":";
        final Dialog currentDialog = X1();

        ((TextView) rootView.findViewById(R.id.lblfilterName)).setText(name);

        Spinner filterSpinner;
        filterInput = (EditText) rootView.findViewById(R.id.txtFilter);

        // Power uses the numeric spinner; every other column uses the text spinner. These
        // positions must match the layout's entry order and the OK handler's mapping.
        if (column == FilterField.Power) {
            filterSpinner = (Spinner) rootView.findViewById(R.id.spinFilterNum);
            // An operator that isn't offered by this spinner, such as Contains on Power, leaves
            // the spinner's default selection.
            if (operator == FilterOperator.EqualTo) {
                filterSpinner.setSelection(0);
            } else if (operator == FilterOperator.GreaterThan) {
                filterSpinner.setSelection(1);
            } else if (operator == FilterOperator.LessThan) {
                filterSpinner.setSelection(2);
            }
        } else {
            filterSpinner = (Spinner) rootView.findViewById(R.id.spinFilterText);
            if (operator == FilterOperator.EqualTo) {
                filterSpinner.setSelection(0);
            } else if (operator == FilterOperator.Contains) {
                filterSpinner.setSelection(1);
            }
        }

        filterSpinner.setVisibility(View.VISIBLE);

        final Spinner filterSpinnerFin = filterSpinner;

        rootView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterOperator operation = null;
                // The spinner id tells which mapping applies, because the spinner was picked by
                // column.
                if (filterSpinnerFin.getId() == R.id.spinFilterNum) {
                    if (filterSpinnerFin.getSelectedItemPosition() == 0) {
                        operation = FilterOperator.EqualTo;
                    } else if (filterSpinnerFin.getSelectedItemPosition() == 1) {
                        operation = FilterOperator.GreaterThan;
                    } else if (filterSpinnerFin.getSelectedItemPosition() == 2) {
                        operation = FilterOperator.LessThan;
                    }
                } else {
                    if (filterSpinnerFin.getSelectedItemPosition() == 0) {
                        operation = FilterOperator.EqualTo;
                    } else if (filterSpinnerFin.getSelectedItemPosition() == 1) {
                        operation = FilterOperator.Contains;
                    }
                }

                // An unmapped position falls back to EqualTo, so onSave never receives null.
                if (operation == null) operation = FilterOperator.EqualTo;

                // The text is sent exactly as typed, including empty text.
                listener.onSave(filterInput.getText().toString(), column, operation);
                filterInput.setText("");
                currentDialog.dismiss();
            }
        });

        rootView.findViewById(R.id.btnDelFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete reports only the column and ignores the typed text and operator.
                listener.onDelete(column);
                filterInput.setText("");
                currentDialog.dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void b1() {
        // Text is restored here rather than in K0. The cursor goes to the end of it.
        super.b1();
        filterInput.setText(initialText);
        filterInput.setSelection(initialText.length());
    }
}
