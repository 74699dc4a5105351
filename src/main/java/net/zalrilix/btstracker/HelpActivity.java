/*
 * Shows the help screen, where one row opens a dialog listing every ErrorCode value and another
 * opens an image dialog built from the bts_sim_sd_info image and the help title string.
 */
package net.zalrilix.btstracker;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ImageDialog;
import app.model.ErrorCode;
import app.ui.logs.ErrorListDialog;

import java.util.Arrays;

public class HelpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.errors_help_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErrorListDialog errDialog = ErrorListDialog.newInstance(Arrays.asList(ErrorCode.values()), true);
                // Each dialog is shown under its own tag in the activity's support fragment
                // manager.
                errDialog.show(HelpActivity.this.getSupportFragmentManager(), "errors_help_dialog");
            }
        });


        findViewById(R.id.sd_sim_help_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog imageDialog = ImageDialog.newInstance(R.mipmap.bts_sim_sd_info, R.string.HelpActivityTitle);
                imageDialog.show(HelpActivity.this.getSupportFragmentManager(), "show_img_dialogs");
            }
        });
    }
}
