/*
 * Hosts the data screens in one frame and switches between the folders, cells, map and log
 * fragments from a bottom navigation bar, showing one and hiding the previous. Fragment instances
 * come from FragmentRegistry the first time a tag is visited and are reused after that, so each
 * screen keeps its state while hidden. onCreate starts FragmentRegistry's default fragment and
 * onDestroy stops it, guarded by serviceRunning. A select-all icon toggles its tag and forwards
 * the new state to the folder fragment.
 */
package net.zalrilix.btstracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.devicemap.FragmentRegistry;

/**
 * An activity that shows the collected data in fragments selected
 * through a bottom navigation bar.
 */
public class DataHandler extends AppCompatActivity {
    /**
     * Tag of the fragment currently shown.
     */
    public String currentFragmentTag;

    /**
     * True between the start call in onCreate and the stop call in onDestroy.
     */
    public boolean serviceRunning = false;
    public int remoteMode = -1;
    public BottomNavigationView bottomNav;

    public ImageView selectAllImage;

    /**
     * Replace current navigation fragment with the new specified one.
     *
     * @param fragTag Fragment identifier
     */
    public final void navigateTo(String fragTag) {

        // Re-selecting the current tag is a no-op, so tapping the active tab adds or hides
        // nothing.
        if (fragTag.equals(currentFragmentTag)) {
            return;
        }

        final FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment targetFragment = fm.findFragmentByTag(fragTag);
        if (targetFragment != null) {
            transaction.show(targetFragment);
        } else {
            // A tag seen for the first time adds a new fragment under that tag, so later calls
            // find and show it instead of creating another.
            transaction.add(R.id.frame_layout_data, FragmentRegistry.getDataFragment(fragTag), fragTag);
        }

        if (currentFragmentTag != null) {
            Fragment deselectedFragment = fm.findFragmentByTag(currentFragmentTag);
            if (deselectedFragment != null) {
                transaction.hide(deselectedFragment);
            }
        }
        transaction.commit();

        // Executing the transaction at once applies the fragment changes before the caller's next
        // line runs, such as the camera call after the map tab.
        fm.executePendingTransactions();
        currentFragmentTag = fragTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_handler);

        Intent intent = getIntent();
        // A missing SHOW_REMOTE extra gives 1, replacing the field's initial -1.
        remoteMode = intent.getIntExtra("SHOW_REMOTE", 1);
        FragmentRegistry.getDefaultFragment().start();
        serviceRunning = true;

        bottomNav = findViewById(R.id.data_activity_bottom_nav);
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.action_item_files:
                                navigateTo("data_frag_folders");
                                break;

                            case R.id.action_item_cells:
                                navigateTo("data_frag_cells");
                                break;

                            case R.id.action_item_log_map:
                                navigateTo("data_frag_map");
                                FragmentRegistry.getDataMapFragment().moveCameraToBounds();
                                break;
                            case R.id.action_item_log:
                                navigateTo("data_frag_log");
                                break;
                            default:
                                navigateTo("data_frag_folders");
                                break;
                        }
                        return true;

                    }


                });
        // Each call runs the listener, so the map, cells, log and folders fragments are each
        // created once in this order; the last call leaves the folders screen shown and the rest
        // hidden.
        bottomNav.setSelectedItemId(R.id.action_item_log_map);
        bottomNav.setSelectedItemId(R.id.action_item_cells);
        bottomNav.setSelectedItemId(R.id.action_item_log);
        bottomNav.setSelectedItemId(R.id.action_item_files);

        findViewById(R.id.data_img_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectAllImage = findViewById(R.id.data_select_all_img);
        selectAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag of "0" switches to "1" with the deselect icon and passes true to
                // setAllSelected. Any other tag switches back to "0". getTag() must be non-null or the
                // click throws.
                boolean checked = selectAllImage.getTag().equals("0");
                if (checked) {
                    selectAllImage.setImageResource(R.drawable.ic_deselect_all);
                    selectAllImage.setTag("1");
                } else {
                    selectAllImage.setImageResource(R.drawable.ic_select_all);
                    selectAllImage.setTag("0");
                }
                // checked is the state after the click: true when the icon now shows deselect-all.
                FragmentRegistry.getFolderFragment().setAllSelected(checked);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (serviceRunning) {
            FragmentRegistry.getDefaultFragment().stop();
            serviceRunning = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Home button in the toolbar
            case android.R.id.home:
                // Only the toolbar home item is handled, as a back press; other items return
                // false.
                onBackPressed();
                return true;
        }
        return false;
    }
}
