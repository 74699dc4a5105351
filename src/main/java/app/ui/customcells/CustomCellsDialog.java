/*
 * Edits the custom cells filter string kept in SettingsPrefs. showWithListener shows the dialog,
 * then stores the listener and loads the saved text. onCreateView builds the content, and onResume
 * puts the text into the field. OK saves the field back to SettingsPrefs and calls onConfirm,
 * while Paste replaces the field with plain-text clipboard content.
 */
package app.ui.customcells;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.storage.SettingsPrefs;
import androidx.fragment.app.FragmentManager;
import net.zalrilix.btstracker.R;

public class CustomCellsDialog extends androidx.fragment.app.DialogFragment {
    public String initialText;
    public EditText input;
    public CustomCellsListener listener;

    public CustomCellsDialog() {
        super();
    }

    /**
     * initialText is read from preferences here. It must be non-null by onResume, which calls length()
     * on it.
     */
    public void showWithListener(final CustomCellsListener listener, FragmentManager manager, String tag) {
        setCancelable(false);
        // show only commits a fragment transaction, so the listener and initialText set after it
        // are already in place when onCreateView and onResume run.
        show(manager, tag);
        this.listener = listener;
        this.initialText = SettingsPrefs.getCustomCellsFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);

        View rootView = inflater.inflate(R.layout.custom_cells_filter, container, false);

        input = rootView.findViewById(R.id.txtFilter);

        rootView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is saved exactly as typed, including empty. The listener must be
                // non-null by now.
                SettingsPrefs.setCustomCellsFilter(input.getText().toString());
                listener.onConfirm();
                dialog.dismiss();
            }
        });

        rootView.findViewById(R.id.btnPaste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Paste does nothing when the clipboard is empty or the clip is not plain text.
                // Only the first clip item is used.
                if (!clipboard.hasPrimaryClip()) return;

                ClipDescription description = clipboard.getPrimaryClipDescription();
                ClipData clipData = clipboard.getPrimaryClip();

                if (clipData == null || description == null) return;

                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    input.setText(clipData.getItemAt(0).getText());
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the field is reset to initialText each time the fragment
        // resumes, with the cursor at the end.
        input.setText(initialText);
        input.setSelection(initialText.length());
    }
}
