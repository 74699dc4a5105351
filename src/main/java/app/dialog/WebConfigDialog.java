/*
 * Edits the web URL, username and password kept in the default shared preferences, and can test
 * them with a login. onCreateDialog loads the stored values into three text fields, using empty
 * strings when none are stored. Test reads the fields, shows a progress dialog while a LoginTask
 * runs, and saves the values only on success; OK saves whatever the fields hold and closes. Both
 * paths write through saveSettings, which needs prefs to have been loaded by onCreateDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;

import app.devicemap.AppState;
import app.network.api.HttpTask;
import app.network.api.LoginTask;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;

/**
 * DialogFragment implementation to show web url, username, and password preferences.
 */
public class WebConfigDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Assigned in onCreateDialog; saveSettings uses it, so it must not run before the dialog is
     * built.
     */
    public SharedPreferences prefs;
    /**
     * Anchor view for the snackbars that report the login test result.
     */
    public LinearLayout parentLayout;

    public WebConfigDialog(){
    }

    public static WebConfigDialog newInstance(){
        return new WebConfigDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final androidx.fragment.app.FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(context, R.layout.dialog_web_configuration, null);
        AlertDialog dialog = builder.setView(dialogView).create();

        prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // These keys must match the ones written in saveSettings.
        final String currentUrl = prefs.getString("web_url", "");
        final String currentUsername = prefs.getString("web_username", "");
        final String currentPassword = prefs.getString("web_password", "");

        parentLayout = dialogView.findViewById(R.id.web_conf_parent_layout);

        final TextInputEditText urlEdit = dialogView.findViewById(R.id.web_conf_url_edit);
        urlEdit.setText(currentUrl);
        final TextInputEditText usernameEdit = dialogView.findViewById(R.id.web_conf_username_edit);
        usernameEdit.setText(currentUsername);
        final TextInputEditText passwordEdit = dialogView.findViewById(R.id.web_conf_password_edit);
        passwordEdit.setText(currentPassword);

        /*
         *  Test button: try to login using the API with the current parameters,
         *  showing a progress dialog meanwhile. The settings are saved on success.
         */
        View testButton = dialogView.findViewById(R.id.web_conf_test_btn);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConnectionProgressDialog progressDialog = ConnectionProgressDialog.
                        newInstance(R.string.progress_dialog_title,
                                R.string.progress_dialog_message, null);
                // Shown through the parent fragment manager under the tag wait_please, on top of
                // this dialog.
                progressDialog.show(getParentFragmentManager(), "wait_please");
                // The values are read once at click time, so edits made while the task runs do not
                // change what is tested or saved.
                final String url = urlEdit.getText().toString();
                final String username = usernameEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                LoginTask task = new LoginTask(url, username, password, new HttpTask.Callback() {
                    @Override
                    public void onLoginSuccess(String str) {
                        // dismiss is called on the progress dialog on both success and failure.
                        progressDialog.dismiss();
                        AppState.showSnackbar(parentLayout, getString(R.string.login_success), R.color.colorPrimaryDark);
                        // The tested values are saved, not what the fields hold now, and the
                        // dialog stays open.
                        saveSettings(url, username, password);
                    }

                    @Override
                    public void onFailure(String str) {
                        progressDialog.dismiss();
                        // On failure nothing is saved and the stored settings stay as they were.
                        AppState.showSnackbar(parentLayout, getString(R.string.login_error), R.color.red_error);
                    }
                });

                task.execute();
            }
        });

        /*
         * Clear button: set text fields to null.
         */
        View clearButton = dialogView.findViewById(R.id.web_conf_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fields are emptied; preferences change only when OK or a successful
                // test saves, and OK after clearing stores empty strings.
                urlEdit.setText(null);
                usernameEdit.setText(null);
                passwordEdit.setText(null);
            }
        });

        /*
         * OK button: save settings and dismiss DialogFragment.
         */
        View okButton = dialogView.findViewById(R.id.web_conf_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEdit.getText().toString();
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // Saves without testing, so values that fail to log in are stored too.
                saveSettings(url, username, password);
                WebConfigDialog.this.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Overwrites all three keys in one edit; apply updates the in-memory values at once and writes
     * to disk in the background.
     */
    public final void saveSettings(String url, String username, String password){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("web_url", url);
        editor.putString("web_username", username);
        editor.putString("web_password", password);
        editor.apply();
    }
}
