/*
 * Asks the user for one line of text in a dialog with a title, an optional input type, a clear
 * button and an OK button. newInstance puts the settings in fields that onCreateDialog applies
 * when building the view, and OK hands the text to the listener before closing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.zalrilix.btstracker.R;

/*
 * Simple AlertDialog with an EditText.
 */
public class EditTextDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Receives the text on OK; it must be non-null because the click calls it without a check.
     */
    public InputListener listener;
    public int titleResId;
    /**
     * An InputType flag set, or -1 to keep the one from the layout.
     */
    public int inputType;
    public String initialText;

    public static EditTextDialog newInstance(int titleResId, String initialText,
                                             int inputType, InputListener listener){
        EditTextDialog dialog = new EditTextDialog();
        dialog.titleResId = titleResId;
        dialog.initialText = initialText;
        dialog.inputType = inputType;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.fragment.app.FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(context, R.layout.dialog_simple_edittext, null);
        AlertDialog dialog = builder.setView(dialogView).create();

        TextView titleView = dialogView.findViewById(R.id.simple_dialogtxt_title);
        titleView.setText(titleResId);

        EditText editText = dialogView.findViewById(R.id.simple_edit_text);

        // -1 keeps the layout's input type
        if(inputType != -1){
            editText.setInputType(inputType);
        }

        editText.setText(initialText);
        Button clearButton = dialogView.findViewById(R.id.simple_dialogtxt_btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empties the field; the listener is not told and the dialog stays open.
                editText.setText("");
            }
        });

        Button okButton = dialogView.findViewById(R.id.simple_dialogtxt_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns the Editable into a String of its current content,
                // which the listener gets before the dialog closes.
                listener.onInput("" + editText.getText());
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public interface InputListener{
        void onInput(String value);
    }
}
